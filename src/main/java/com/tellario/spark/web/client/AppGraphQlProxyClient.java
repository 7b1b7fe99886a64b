/*
 * Calls two GraphQL cache endpoints under the data type base path and returns their raw response
 * bodies as strings. generateCache posts with no body and passes the app instance id as a query
 * param. getCache reads a schema by version and sends the same query param.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;

import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppGraphQlProxyClient extends WebClient {
    private static final Logger logger = LogManager.getLogger(AppGraphQlProxyClient.class);

    public AppGraphQlProxyClient() {
        super(WebBaseUrl.DATA_TYPE_BASE_PATH);
    }

    public AppGraphQlProxyClient(
            WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH));
    }

    public String generateCache(Long appInstanceId) {
        String url = "/app-api/generateCache";

        MultivaluedMap<String, String> queryParams =
                QueryParamBuilder.newBuilder()
                        .withParam("appInstanceId", appInstanceId)
                        .getQueryParams();

        // No request body and no path values are sent, so only the query params carry input; the
        // content type is set to JSON.
        String returnValue = postUrl(
                url,
                null,
                String.class,
                "application/json",
                null,
                queryParams)
                .getOutput();

        return returnValue;
    }

    public String getCache(Long versionId, Long appInstanceId) {
        String url = "/application-instance/gql-schema/{versionId}";

        MultivaluedMap<String, String> queryParams =
                QueryParamBuilder.newBuilder()
                        .withParam("appInstanceId", appInstanceId)
                        .getQueryParams();

        // versionId fills the {versionId} placeholder, so versionId 7 yields
        // /application-instance/gql-schema/7, with appInstanceId appended as a query param.
        Map<String, Object> templateParameters =
                PathTemplateBuilder.newBuilder()
                        .withTemplateValue("versionId", versionId)
                        .getTemplateValues();

        String returnValue = getUrl(
                url,
                String.class,
                templateParameters,
                queryParams)
                .getOutput();

        return returnValue;
    }
}
