/*
 * Client for the flows service's DAG endpoints, rebasing any given WebBaseUrl onto
 * FLOWS_APP_BASE_PATH. It uploads DAG filters as a raw byte stream and looks up a persisted hidden
 * flow id. It downloads all filters either as a stream or as a caller-chosen type, lists
 * referenced connection keys and commits changes.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.versioning.CommitPacketVO;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

public class DAGResourceClient extends WebClient {

    public DAGResourceClient(WebBaseUrl webBaseUrl, Boolean useProxy) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.FLOWS_APP_BASE_PATH), useProxy, false);
    }

    public DAGResourceClient(WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.FLOWS_APP_BASE_PATH));
    }


    public DAGResourceClient() {
        super(WebBaseUrl.FLOWS_APP_BASE_PATH);
    }

    /**
     * Passing null for both flags means neither optional query parameter is sent.
     */
    public Long saveDAGFilters(Long displayContextId, InputStream filters) {
        return saveDAGFilters(displayContextId, filters, null, null);
    }

    public Long saveDAGFilters(Long displayContextId, InputStream filters,
                               Boolean includeHiddenFilterForVersionedMapping, Boolean addHiddenDAGsDuringContextCreation) {

        String url = "/dag/{displayContextId}";
        com.tellario.ws.rs.client.WebClient.QueryParamBuilder queryParamBuilder = com.tellario.ws.rs.client.WebClient.QueryParamBuilder.newBuilder();
        // Each flag is added only when non-null; a null flag is left out of the query rather than
        // sent as false.
        if(includeHiddenFilterForVersionedMapping != null)
            queryParamBuilder = queryParamBuilder.withParam("includeHiddenFilterForVersionedMapping", includeHiddenFilterForVersionedMapping);
        if(addHiddenDAGsDuringContextCreation  != null)
            queryParamBuilder = queryParamBuilder.withParam("addHiddenDAGsDuringContextCreation", addHiddenDAGsDuringContextCreation);
        // The InputStream is posted as application/octet-stream, with displayContextId filling the
        // {displayContextId} path template.
        return postUrl(url, filters, Long.class, MediaType.APPLICATION_OCTET_STREAM, getSinglePathParam("displayContextId", displayContextId),
                queryParamBuilder.getQueryParams()).getOutput();
    }

    public long getPersistedHiddenFlowId(Long pipelineId, Long filterId) {
        String url = "/dag/hidden-jd-default-flow-id";
        com.tellario.ws.rs.client.WebClient.QueryParamBuilder queryParamBuilder = new com.tellario.ws.rs.client.WebClient.QueryParamBuilder();
        // Null ids are left out of the query; with both null the GET goes out with no parameters.
        if(pipelineId != null)
            queryParamBuilder.withParam("pipelineId", pipelineId.longValue());
        if(filterId != null)
            queryParamBuilder.withParam("filterId", filterId.longValue());

        return getUrl("/dag/hidden-jd-default-flow-id", Long.class, null, queryParamBuilder.getQueryParams()).getOutput();
    }

    /**
     * The caller picks how the /dag/all body is read, for example InputStream.class for raw bytes
     * or a model class for deserialization.
     */
    public <T> T getDAGFiltersForVersion(Class<T> clazz) {
        String url = "/dag/all";
        return getUrl(url, clazz).getOutput();
    }

    public InputStream getDAGFiltersForVersion() {
        return getDAGFiltersForVersion(InputStream.class);
    }

	public List<String> getCurrentConnectionKeysBeingReferenced() {
		String url = "/dag/referenced-connection-keys";
		return getGenericUrl(url, new GenericType<List<String>>() {}).getOutput();
	}

    /**
     * Posts the commit packet to the flows service's own commit path and returns its Integer
     * reply.
     */
    public int commit(CommitPacketVO commitPacketVO) {
        String url = "/dag/commit";
        return postUrl(url, commitPacketVO, Integer.class).getOutput();
    }
}
