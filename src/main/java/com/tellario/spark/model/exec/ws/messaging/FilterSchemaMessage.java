/*
 * WebSocket message whose body is a FilterSchemaVO; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class FilterSchemaMessage  extends Models.WebSocketMessage<FilterSchemaVO> {

}
