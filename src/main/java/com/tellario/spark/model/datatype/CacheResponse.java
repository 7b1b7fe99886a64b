/*
 * Holds a single cache string; it can be set through the constructor or through the setter after
 * no-arg construction.
 */
package com.tellario.spark.model.datatype;

public class CacheResponse {
    String cache;

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public CacheResponse() {
    }

    public CacheResponse(String cache) {
        this.cache = cache;
    }
}
