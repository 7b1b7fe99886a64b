/*
 * WebSocket message whose body is a PreviewSparkReadFilterObjectsResultVO; it declares nothing
 * else.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class PreviewSparkReadFilterObjectsResultMessage
        extends Models.WebSocketMessage<PreviewSparkReadFilterObjectsResultVO>  {
}
