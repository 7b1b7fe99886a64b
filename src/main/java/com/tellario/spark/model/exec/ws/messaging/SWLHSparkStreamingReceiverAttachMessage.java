/*
 * Web socket message whose body is typed as SWLHSparkStreamingReceiverAttachVO and which is also a
 * BaseCoreEntity; both constructors only forward to the base message.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.BaseCoreEntity;
import com.tellario.core.model.ws.messaging.Models;

public class SWLHSparkStreamingReceiverAttachMessage
        extends
        Models.WebSocketMessage<SWLHSparkStreamingReceiverAttachVO>
        implements BaseCoreEntity {
    public SWLHSparkStreamingReceiverAttachMessage() {
    }

    /**
     * Header and body go to the base class unchanged, with no null check here.
     */
    public SWLHSparkStreamingReceiverAttachMessage(Models.WebSocketMessageHeader webSocketMessageHeader,
                                                   SWLHSparkStreamingReceiverAttachVO webSocketMessageBody) {
        super(webSocketMessageHeader, webSocketMessageBody);
    }
}
