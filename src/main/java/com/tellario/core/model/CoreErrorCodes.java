/*
 * WebSocket route error codes, equal to the same-named ErrorCodeConstants values.
 */
package com.tellario.core.model;

public class CoreErrorCodes {
    public static final long WS_CONNECTION_TO_ROUTE_IS_CLOSED = 1022;
    public static final long WS_CONNECTION_ROUTE_NOT_FOUND = 1023;
}
