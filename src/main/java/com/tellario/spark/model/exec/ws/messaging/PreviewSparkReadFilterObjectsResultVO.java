/*
 * Preview result body with inherited handling: null or empty JSON is replaced with "{}", and the
 * chunk type is recorded.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class PreviewSparkReadFilterObjectsResultVO extends PreviewTransformResultVO {

    public PreviewSparkReadFilterObjectsResultVO() {

    }

    public PreviewSparkReadFilterObjectsResultVO(String resultJson, Models.ChunkType chunkType) {
        super(resultJson, chunkType);
    }
}
