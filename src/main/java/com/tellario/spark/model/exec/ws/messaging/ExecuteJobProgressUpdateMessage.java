/*
 * WebSocket message typed to an ExecuteJobProgressUpdateVO body; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class ExecuteJobProgressUpdateMessage extends Models.WebSocketMessage<ExecuteJobProgressUpdateVO> {
}
