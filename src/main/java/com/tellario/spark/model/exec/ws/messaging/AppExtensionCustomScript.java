/*
 * Carries a custom SQL script for one app instance as a WebSocket message body, together with
 * whether the caller expects rows back, an operation id and a list of further app instance ids.
 * The query parameters inherited from the base body are extended with the target app instance id,
 * so whatever reads those parameters can see which instance the script is for.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

import java.util.List;
import java.util.Map;

public class AppExtensionCustomScript extends Models.WebSocketMessageBody {

    private String customSql;

    public AppExtensionCustomScript() {
    }


    /**
     * isReturnsResult is true by default when the no-argument constructor is used, and after that
     * it changes only through setReturnsResult.
     */
    public AppExtensionCustomScript (long appInstanceId, String customSql, boolean isReturnsResult) {
        this.appInstanceId = appInstanceId;
        this.customSql = customSql;
        this.isReturnsResult = isReturnsResult;
    }

    @Override
    public Map<String, String> getQueryParams() {
        // Adds appInstanceId as a decimal string to the map returned by the base body, e.g. 42
        // becomes "42". An id that was never set shows as "0".
        Map<String, String> queryParams = super.getQueryParams();
        queryParams.put("appInstanceId", String.valueOf(appInstanceId));
        return queryParams;
    }

    public String getCustomSql() {
        return customSql;
    }

    public void setCustomSql(String customSql) {
        this.customSql = customSql;
    }

    public long getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public boolean isReturnsResult() {
        return isReturnsResult;
    }

    public void setReturnsResult(boolean returnsResult) {
        isReturnsResult = returnsResult;
    }

    private boolean isReturnsResult = true;
    private long appInstanceId;

    private String operationId;

    private List<Long> accessNeededToAppInstanceIds;

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public List<Long> getAccessNeededToAppInstanceIds() {
        return accessNeededToAppInstanceIds;
    }

    public void setAccessNeededToAppInstanceIds(List<Long> accessNeededToAppInstanceIds) {
        this.accessNeededToAppInstanceIds = accessNeededToAppInstanceIds;
    }
}
