/*
 * Versioned WebSocket body asking for a read of an app object data source within one app instance.
 * An optional connection id can be set afterwards through its setter. Like the custom script body,
 * it appends appInstanceId to the inherited query parameters.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import java.io.Serializable;
import java.util.Map;

public class AppObjectReadVO extends VersionedWebSocketMessageBody  implements  Serializable {

    private AppObjectDataSourceVO appObjectDataSourceVO;
    private long appInstanceId;
    private String connectionId;

    public AppObjectReadVO() {
    }

    @Override
    public Map<String, String> getQueryParams() {
        // Takes the versioned base's parameters first and then adds appInstanceId, so by the
        // Map.put contract any base entry under that key is replaced.
        Map<String, String> queryParams = super.getQueryParams();
        queryParams.put("appInstanceId", String.valueOf(appInstanceId));
        return queryParams;
    }

    /**
     * connectionId stays null after this constructor.
     */
    public AppObjectReadVO(AppObjectDataSourceVO appObjectDataSourceVO, long appInstanceId) {
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.appInstanceId = appInstanceId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public AppObjectDataSourceVO getAppObjectDataSourceVO() {
        return appObjectDataSourceVO;
    }

    public void setAppObjectDataSourceVO(AppObjectDataSourceVO appObjectDataSourceVO) {
        this.appObjectDataSourceVO = appObjectDataSourceVO;
    }

    public long getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }
}
