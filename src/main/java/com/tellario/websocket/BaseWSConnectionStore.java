/*
 * Checks connection ids before lookup. A blank id throws IllegalArgumentException, and the id "-1"
 * yields a NullWSRemoteConnection whose sends do nothing. Any other id goes to the subclass's
 * getWSConnectionByConnectionIdInternal.
 */
package com.tellario.websocket;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseWSConnectionStore implements WebSocketConnectionStore {
    @Override
    public WebSocketConnection getWebSocketConnectionByConnectionId(String connectionId) {
        if(StringUtils.isBlank(connectionId))
            throw new IllegalArgumentException("connectionId cannot be blank") ;
        if(connectionId.equalsIgnoreCase("-1")) {
            return new NullWSRemoteConnection() ;
        }
        return getWSConnectionByConnectionIdInternal(connectionId) ;
    }

    protected abstract WebSocketConnection getWSConnectionByConnectionIdInternal(String connectionId) ;
}
