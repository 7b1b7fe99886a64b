/*
 * Versioned, queueable request body for previewing one transform filter. It names the persisted
 * filter id and passes the root DAG context and version tag ids to the versioned base. It also
 * carries a filter collection as an encoded JSON string, as WSMessageCarryingUnsavedFilters
 * requires.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.BaseCoreEntity;
import com.tellario.spark.model.exec.ws.messaging.core.IQueuable;

import java.util.Map;

public class PreviewTransformFilterVO extends VersionedWebSocketMessageBody implements
        BaseCoreEntity, WSMessageCarryingUnsavedFilters, IQueuable {

    private long persistedFilterId;
    private String filterCollectionAsEncodedJSONString;

    public PreviewTransformFilterVO() {}

    public PreviewTransformFilterVO(long  persistedFilterId, Long rootDAGContextId, Long versionTagId ) {
        super(rootDAGContextId, versionTagId);
        this.persistedFilterId = persistedFilterId;
    }

    public long getPersistedFilterId() {
        return persistedFilterId;
    }

    public void setPersistedFilterId(long persistedFilterId) {
        this.persistedFilterId = persistedFilterId;
    }

    @Override
    public Map<String, String> getQueryParams() {
        // Returns the base parameters unchanged. Unlike the app-instance bodies, no id is added
        // here.
        return super.getQueryParams();
    }

    @Override
    public String getFilterCollectionAsEncodedJSONString() {
        return filterCollectionAsEncodedJSONString;
    }

    @Override
    public void setFilterCollectionAsEncodedJSONString(String filterCollectionAsEncodedJSONString) {
        this.filterCollectionAsEncodedJSONString =  filterCollectionAsEncodedJSONString;
    }
}
