/*
 * Message body carrying a root DAG context id, a version tag id and a version id. It adds each
 * non-null one to the query parameters it inherits from the base body. Plain getters and setters
 * over these three fields implement VersionContextForClient.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.VersionContextForClient;
import com.tellario.core.model.ws.messaging.Models;

import java.util.Map;
import java.util.TreeMap;

public class VersionedWebSocketMessageBody
    extends Models.WebSocketMessageBody
    implements VersionContextForClient {

    private Long rootDAGContextId;
    private Long versionTagId;
    private Long versionId;

    public VersionedWebSocketMessageBody() {}

    /**
     * versionId stays null here and must be set separately.
     */
    public VersionedWebSocketMessageBody(Long rootDAGContextId, Long versionTagId) {
        this.rootDAGContextId = rootDAGContextId;
        this.versionTagId = versionTagId;
    }

    @Override
    public Long getRootDAGContextId() {
        return rootDAGContextId;
    }

    @Override
    public void setRootDAGContextId(Long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

    @Override
    public Long getVersionTagId() {
        return versionTagId;
    }

    @Override
    public void setVersionTagId(Long versionTagId) {
        this.versionTagId = versionTagId;
    }

    @Override
    public Map<String, String> getQueryParams() {
        // When the base returns a map, entries are added to that same map; otherwise a new TreeMap
        // is used. For example, rootDAGContextId 5 with the other two fields null yields only
        // dagContextId=5.
        Map<String, String> queryParams = super.getQueryParams() != null ? super.getQueryParams() : new TreeMap<>();
        if (getRootDAGContextId() != null) {
            queryParams.put("dagContextId", String.valueOf(getRootDAGContextId()));
        }
        if (getVersionTagId() != null) {
            // The null check reads getVersionTagId, but the value written comes from the inherited
            // getVersionTagIdForQueryParam.
            queryParams.put("versionTagId", String.valueOf(getVersionTagIdForQueryParam()));
        }
        if (getVersionId() != null) {
            queryParams.put("_versionId", String.valueOf(getVersionId()));
        }
        return queryParams;
    }

    @Override
    public Long getVersionId() {
        return versionId;
    }

    @Override
    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }
}
