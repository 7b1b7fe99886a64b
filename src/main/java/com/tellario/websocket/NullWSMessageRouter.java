/*
 * Router that ignores the message and always returns a new NullWSConnectionPersisted, so this
 * router never reports "no route" as null.
 */
package com.tellario.websocket;

import com.tellario.core.model.ws.messaging.Models;

public class NullWSMessageRouter implements WebSocketConnectionSingleton.WebSocketMessageRouter {

    @Override
    public <T extends Models.WebSocketMessageBody> Models.BaseWebSocketConnectionPersisted getWSConnectionMessageMustBeSentTo(Models.WebSocketMessage<T> webSocketMessage) {
        return new Models.NullWSConnectionPersisted() ;
    }

}
