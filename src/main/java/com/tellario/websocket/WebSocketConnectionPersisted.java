package com.tellario.websocket;

import com.tellario.core.model.ws.messaging.Models;

/**
 * The connection record kept by the in-memory stores: just the id of the socket connection.
 */
public class WebSocketConnectionPersisted implements Models.BaseWebSocketConnectionPersisted {

    private String connectionId;

    public WebSocketConnectionPersisted(String connectionId) {
        this.connectionId = connectionId;
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }
}
