/*
 * Fetches every current data connection from the orgs service in one GET, always sending
 * expandProps=true, and returns them as a typed list.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.connection.DataConnection;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataConnectionClient extends WebClient {
    private static final Logger logger = LogManager.getLogger(DataConnectionClient.class);

    public DataConnectionClient() {
        super(WebBaseUrl.ORGS_APP_BASE_PATH);
    }

	/**
	 * @return <code>List</code> of <code>DataConnection</code>s
	 */
	public List<DataConnection> getAllDataConnections() {

		String url = "/data-connection/connection/current/all";

		// The GenericType subclass preserves List<DataConnection>, so each element is read as a
		// DataConnection.
		return getGenericUrl(url, new GenericType<List<DataConnection>>() {},
				null, getSingleQueryParam("expandProps", "true")).getOutput();
	}
}
