/*
 * WebSocket message whose body is a FilterProgressVO; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class FilterProgressWSMessage extends Models.WebSocketMessage<FilterProgressVO> {
}
