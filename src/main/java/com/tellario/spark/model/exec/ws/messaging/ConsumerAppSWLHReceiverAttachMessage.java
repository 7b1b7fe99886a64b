/*
 * WebSocket message carrying a ConsumerAppSWLHReceiverAttachVO body, also marked as a
 * BaseCoreEntity and Serializable. The two-argument constructor passes the header and the body
 * straight to the generic base message.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.BaseCoreEntity;
import com.tellario.core.model.ws.messaging.Models;

import java.io.Serializable;

public class ConsumerAppSWLHReceiverAttachMessage extends Models.WebSocketMessage<ConsumerAppSWLHReceiverAttachVO> implements BaseCoreEntity, Serializable {

    public ConsumerAppSWLHReceiverAttachMessage() {
    }

    public ConsumerAppSWLHReceiverAttachMessage(Models.WebSocketMessageHeader webSocketMessageHeader, ConsumerAppSWLHReceiverAttachVO webSocketMessageBody) {
        super(webSocketMessageHeader, webSocketMessageBody);
    }
}
