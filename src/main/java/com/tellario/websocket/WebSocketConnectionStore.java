/*
 * Registry of live connections by string id. addWebSocketConnection returns the id assigned to the
 * connection, and removal by id defaults to doing nothing and returning null.
 */
package com.tellario.websocket;

public interface WebSocketConnectionStore {
    WebSocketConnection getWebSocketConnectionByConnectionId(String connectionId);
    String addWebSocketConnection(WebSocketConnection webSocketConnection) ;
    String getConnectionIdByWSConnection(WebSocketConnection webSocketConnection);
    void closeAllConnectionsAndRemove() ;

    default WebSocketConnection removeWebSocketConnectionById(String connectionId) {
        return null ;
    }
}
