/*
 * WebSocket message whose body is a PreviewSparkReadFilterObjectsVO; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class PreviewSparkReadFilterObjectsMessage extends Models.WebSocketMessage<PreviewSparkReadFilterObjectsVO> {
}
