/*
 * Base listener whose handlers do nothing; subclasses override onMessage and
 * onError(ValidationErrorCollection) for the body type they handle.
 */
package com.tellario.websocket;

import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessage;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageBody;

public class WebSocketMessageListener<T extends WebSocketMessageBody> {

    public void onMessage(WebSocketMessage<T> webSocketMessage) {

    }

    public void onError(ValidationErrorCollection errors) {

    }

    /**
     * Forwards only the body's errors, so a subclass that overrides the collection overload
     * handles errored messages too.
     */
    public void onError(WebSocketMessage webSocketMessage) {
        onError(webSocketMessage.getWebSocketMessageBody().getErrors());
    }
}
