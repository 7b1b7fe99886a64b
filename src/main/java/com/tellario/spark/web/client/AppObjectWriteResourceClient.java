/*
 * Drives app object writes through a series of blocking POST calls under
 * /app-api/app-object/write, plus a GET that fetches write SQL by struct type. Whole-write calls
 * take an AppObjectWriteVO and partition calls take an AppObjectWritePartitionVO. Validate and
 * both commit variants also put an appObjectWriteStateId into the URL path. Each method unboxes
 * the response output to a primitive, except validate, which parses an error count out of a string
 * body.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWriteVO;
import com.typesafe.config.ConfigFactory;

import javax.ws.rs.PathParam;

public class AppObjectWriteResourceClient extends WebClient {
    public AppObjectWriteResourceClient() {
        super(WebBaseUrl.DATA_TYPE_BASE_PATH);
    }

    public AppObjectWriteResourceClient(
            WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH));
    }

    public long appObjectWriteStart(AppObjectWriteVO appObjectWriteVO) {
        String url = "/app-api/app-object/write/start";

        // The Long output is unboxed into a long, so the response must carry a number; a null
        // output would throw NullPointerException here.
        long returnValue =
                postUrl(
                        url,
                        appObjectWriteVO,
                        Long.class)
                        .getOutput();

        return returnValue;
    }

    public long appObjectWritePartitionStart(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        String url = "/app-api/app-object/write/part/start";

        long returnValue
                = postUrl(
                url,
                appObjectWritePartitionVO,
                Long.class)
                .getOutput();

        return returnValue;
    }

    public int appObjectWritePartitionCommit(AppObjectWritePartitionVO appObjectWritePartitionVO) {
        String url = "/app-api/app-object/write/part/commit";

        // The same unboxing rule as above applies here, from Integer to int.
        int returnValue =
                postUrl(
                        url,
                        appObjectWritePartitionVO,
                        Integer.class)
                        .getOutput();

        return returnValue;
    }

    public Long appObjectWriteValidate(@PathParam("appObjectWriteStateId") long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        String url = "/app-api/app-object/write/validate/{appObjectWriteStateId}";

        // The body is read as raw text rather than as a Long, because the count sits inside a
        // structured object that the next step parses.
        String errorCountString = postUrl(
                url,
                appObjectWriteVO,
                String.class,
                getSinglePathParam("appObjectWriteStateId", appObjectWriteStateId))
                .getOutput();

        // Typesafe Config parses the text as HOCON, which accepts JSON, so a body of
        // {"errorCount": 3} returns 3; a missing key throws ConfigException.Missing.
        return ConfigFactory.parseString(errorCountString).getLong("errorCount");
    }

    public int appObjectWriteCommit(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        String url = "/app-api/app-object/write/commit/{appObjectWriteStateId}";

        int returnValue = postUrl(
                url,
                appObjectWriteVO,
                Integer.class,
                getSinglePathParam("appObjectWriteStateId", appObjectWriteStateId))
                .getOutput();

        return returnValue;
    }

    public int appObjectWriteCommitVersioned(long appObjectWriteStateId, AppObjectWriteVO appObjectWriteVO) {
        String url = "/app-api/app-object/write/commit/versioned/{appObjectWriteStateId}";

        // Differs from appObjectWriteCommit only in the endpoint path; the body, the path param
        // and the int result are handled the same way.
        int returnValue = postUrl(
                url,
                appObjectWriteVO,
                Integer.class,
                getSinglePathParam("appObjectWriteStateId", appObjectWriteStateId))
                .getOutput();

        return returnValue;
    }

    public String getInsertToStagingTableFromAgentPushDownSql(long structTypeId) {
        String url = "/app-api/app-object-write-sql/{structTypeId}";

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
