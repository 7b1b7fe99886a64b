/*
 * WebSocket message whose body is an ExecutionLogVO; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class ExecutionLogWSMessage extends Models.WebSocketMessage<ExecutionLogVO> {




}
