/*
 * Abstract base for persisted websocket connections. It stores a connection id and a client
 * connection id, and leaves the type tag to each subclass. getWsPersistedConnectionTypeValue turns
 * that tag into its int code by calling the subclass's getWsPersistedConnectionType.
 */
package com.tellario.spark.model.exec.ws;

import com.tellario.core.model.Entity;
import com.tellario.core.model.ws.messaging.Models;

public abstract class WebSocketConnectionPersisted extends Entity implements Models.BaseWebSocketConnectionPersisted {
    private String connectionId;
    private String clientConnectionId; // to differentiate browser tabs/connections
    public WebSocketConnectionPersisted() {
    }

    /**
     * Passes the id to Entity, then stores both connection ids as given.
     */
    public WebSocketConnectionPersisted(Long id, String connectionId, String clientConnectionId) {
        super(id);
        this.connectionId = connectionId;
        this.clientConnectionId = clientConnectionId;
    }
    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * Must return a non-null constant, because the value getter below calls getValue on it
     * directly.
     */
    public abstract WSPersistedConnectionType getWsPersistedConnectionType();

    public int getWsPersistedConnectionTypeValue() {
        return getWsPersistedConnectionType().getValue();
    }
    public String getClientConnectionId() {
        return clientConnectionId;
    }

    public void setClientConnectionId(String clientConnectionId) {
        this.clientConnectionId = clientConnectionId;
    }
}
