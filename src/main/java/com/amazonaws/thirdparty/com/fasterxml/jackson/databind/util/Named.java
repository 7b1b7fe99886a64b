package com.amazonaws.thirdparty.com.fasterxml.jackson.databind.util;

/**
 * Interface for polymorphic values that have logical name; mostly used
 * with polymorphic types with explicit Name resolvers.
 */
public interface Named
{
    /**
     * Logical name used to tell one polymorphic value from another.
     */
    public String getName();
}
