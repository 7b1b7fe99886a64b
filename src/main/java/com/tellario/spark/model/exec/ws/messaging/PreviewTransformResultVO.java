/*
 * Chunked message body holding a preview result as a JSON string together with its chunk type.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.util.StringUtils;

public class PreviewTransformResultVO extends Models.WebSocketMessageBody implements Models.ChunkedWebSocketMessageBody {

    public static final String EMPTY_JSON_OBJECT = "{}";

    public PreviewTransformResultVO() {

    }


    public PreviewTransformResultVO(String resultJson, Models.ChunkType chunkType) {
        // Null or empty input becomes "{}", e.g. "" yields "{}". Only this constructor makes the
        // swap; setResultJson stores whatever it is given.
        if (!StringUtils.isNullOrEmpty(resultJson)){
            this.resultJson = resultJson;
        }
        else {
            this.resultJson =EMPTY_JSON_OBJECT;
        }
        setChunkType(chunkType);
    }

    private Models.ChunkType chunkType;
    private String resultJson;

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    @Override
    public Models.ChunkType getChunkType() {
        return chunkType;
    }

    @Override
    public void setChunkType(Models.ChunkType chunkType) {
        this.chunkType = chunkType;
    }
}
