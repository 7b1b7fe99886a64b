/*
 * Supplies one attempt of an operation, taking no arguments and returning its result.
 */
package com.tellario.ws.rs.client;

@FunctionalInterface
public interface ExponentialBackOffFunction<T> {
    T execute();
}
