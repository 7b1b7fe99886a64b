/*
 * Typed web socket message with a StartUserTerminalSWLHSessionVO body and no members of its own.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class StartUserTerminalSWLHSessionMessage extends Models.WebSocketMessage<StartUserTerminalSWLHSessionVO> {}
