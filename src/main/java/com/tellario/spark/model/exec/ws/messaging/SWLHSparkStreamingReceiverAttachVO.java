/*
 * Message body carrying only a swlhId; the registry maps this body type to the /agent-attach
 * header.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class SWLHSparkStreamingReceiverAttachVO extends Models.WebSocketMessageBody {
    private Long swlhId;

    public Long getSwlhId() {
        return swlhId;
    }

    public void setSwlhId(Long swlhId) {
        this.swlhId = swlhId;
    }
}
