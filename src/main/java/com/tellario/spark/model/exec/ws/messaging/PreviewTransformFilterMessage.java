/*
 * WebSocket message whose body is a PreviewTransformFilterVO; it declares nothing else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class PreviewTransformFilterMessage  extends Models.WebSocketMessage<PreviewTransformFilterVO>  {
}
