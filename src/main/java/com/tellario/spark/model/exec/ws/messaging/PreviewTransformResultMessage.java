package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

/**
 * Message carrying a PreviewTransformResultVO body.
 */
public class PreviewTransformResultMessage  extends Models.WebSocketMessage<PreviewTransformResultVO> {
}
