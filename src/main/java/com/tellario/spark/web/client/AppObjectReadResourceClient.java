/*
 * Reads app object data over HTTP under the data type base path. One call posts a read request
 * without blocking and yields a Long through a future; the other fetches a string for a struct
 * type by id.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.ws.messaging.AppObjectReadVO;
import com.tellario.web.CustomHttpResponse;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.MediaType;

public class AppObjectReadResourceClient extends WebClient {
    public AppObjectReadResourceClient() {
        super(WebBaseUrl.DATA_TYPE_BASE_PATH);
    }

    public AppObjectReadResourceClient(
            WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH));
    }

    public CompletableFuture<Long> readObjectPartInternalAsync(
            AppObjectReadVO appObjectReadVO) {
        String url = "/app-api/message/remote-agent/read-app-object-part-internal";

        // thenApply unwraps the response to its output, so callers chain on or join a future of
        // the Long itself rather than of the response.
        CompletableFuture<Long> returnValue =
                super.postUrlAsync(
                        url,
                        appObjectReadVO,
                        Long.class,
                        MediaType.APPLICATION_JSON,
                        null,
                        null)
                        .thenApply(CustomHttpResponse::getOutput);

        return returnValue;
    }

    public String getStructTypeReadSql(long structTypeId) {
        // structTypeId is substituted into the path as its single path param, and no query params
        // are sent.
        String url = "/app-api/app-object-read-sql/{structTypeId}";

        String returnValue =
                getUrl(
                        url,
                        String.class,
                        getSinglePathParam("structTypeId", structTypeId),
                        null)
                        .getOutput();

        return returnValue;
    }
}
