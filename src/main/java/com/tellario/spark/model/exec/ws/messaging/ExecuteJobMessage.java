/*
 * WebSocket message whose body is an ExecuteJobVO; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class ExecuteJobMessage extends Models.WebSocketMessage<ExecuteJobVO> {
}
