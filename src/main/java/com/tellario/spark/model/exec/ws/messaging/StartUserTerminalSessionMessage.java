/*
 * Typed web socket message whose body is a StartUserTerminalSessionVO; both constructors forward
 * straight to the base message.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class StartUserTerminalSessionMessage
        extends
        Models.WebSocketMessage<StartUserTerminalSessionVO> {
    public StartUserTerminalSessionMessage() {
    }

    /**
     * Header and body go to the base class unchanged, with no check on either being null.
     */
    public StartUserTerminalSessionMessage(Models.WebSocketMessageHeader webSocketMessageHeader,
                                           StartUserTerminalSessionVO webSocketMessageBody) {
        super(webSocketMessageHeader, webSocketMessageBody);
    }
}
