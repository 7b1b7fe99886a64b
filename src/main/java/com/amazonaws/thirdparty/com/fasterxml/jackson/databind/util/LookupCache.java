package com.amazonaws.thirdparty.com.fasterxml.jackson.databind.util;

/**
 * Interface for objects that implement lookup conversions (Class to JsonSerializer, for
 * example).
 *<p>
 * Implementation must be thread-safe; it is used by multiple threads concurrently.
 * They also must be good at "forgetting" old entries, to prevent retaining classes
 * such as those from application plugins -- this may mean, for example, periodic full flushes
 * (periodic calls to {@link #clear}) or Soft- referencing of values, or both.
 *<p>
 * Default implementation Jackson uses is perfectly acceptable in most cases, and good
 * choice in general; this is an extension point that exists in case a better alternative
 * is needed.
 */
public interface LookupCache<K,V>
{
    /**
     * Number of entries the cache holds at this moment. Since entries may be forgotten or flushed,
     * the value can shrink between calls.
     */
    public int size();

    public V get(Object key);

    /**
     * Stores the value and returns the one it replaced, if any.
     */
    public V put(K key, V value);

    /**
     * Stores the value only when no entry exists for the key. Returns the existing value, so
     * callers that race can keep the same instance.
     */
    public V putIfAbsent(K key, V value);

    /**
     * Method that may clear contents of the whole cache, given that implementation
     * supports such an operation.
     */
    public void clear();
}
