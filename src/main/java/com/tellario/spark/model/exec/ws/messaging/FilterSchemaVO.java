/*
 * Message body pairing a transform filter with the collection of filters feeding into it, all as
 * persisted filter entities. The collection is stored as passed, without a copy, so later changes
 * to the caller's collection show through.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.dag.FilterPersistedEntity;
import com.tellario.core.model.ws.messaging.Models;

import java.util.Collection;

public class FilterSchemaVO extends Models.WebSocketMessageBody {

    private Collection<FilterPersistedEntity> inputTransformFilters;
    private FilterPersistedEntity currentTransformFilter;

    public FilterSchemaVO () {

    }

    /**
     * Both arguments are stored without checks, so a null input collection reaches the receiver as
     * null.
     */
    public FilterSchemaVO(Collection<FilterPersistedEntity> inputTransformFilters, FilterPersistedEntity currentTransformFilter) {
        this.inputTransformFilters = inputTransformFilters;
        this.currentTransformFilter = currentTransformFilter;
    }

    public Collection<FilterPersistedEntity> getInputTransformFilters() {
        return inputTransformFilters;
    }

    public void setInputTransformFilters(Collection<FilterPersistedEntity> inputTransformFilters) {
        this.inputTransformFilters = inputTransformFilters;
    }

    public FilterPersistedEntity getCurrentTransformFilter() {
        return currentTransformFilter;
    }

    public void setCurrentTransformFilter(FilterPersistedEntity currentTransformFilter) {
        this.currentTransformFilter = currentTransformFilter;
    }



}
