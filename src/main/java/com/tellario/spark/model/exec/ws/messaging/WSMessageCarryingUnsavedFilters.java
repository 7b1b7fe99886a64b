/*
 * Contract for messages that carry a filter collection as an encoded JSON string.
 */
package com.tellario.spark.model.exec.ws.messaging;

public interface WSMessageCarryingUnsavedFilters {
    String getFilterCollectionAsEncodedJSONString();

    void setFilterCollectionAsEncodedJSONString(String filterCollectionAsEncodedJSONString);
}
