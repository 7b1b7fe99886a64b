/*
 * Reads and creates web content in the orgs app: a file's content comes back as a string, a zip
 * entry as WebContent, and creation returns the new id.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.WebContent;
import com.tellario.web.CustomHttpResponse;

import java.util.Map;

public class WebContentClient extends WebClient {
    public WebContentClient() {
        super(WebBaseUrl.ORGS_APP_BASE_PATH);
    }

    public String getById(long webContentId) {
        final String url = "/web-content/file/{webContentId}";
        // The id fills the path placeholder and is also sent again as a query parameter.
        CustomHttpResponse<String> response = this.getUrl(url, String.class, getSinglePathParam("webContentId", webContentId), getSingleQueryParam("webContentId", webContentId));
        return response.getOutput();
    }

    public long createWebContent(WebContent webContent) {
        final String url = "/web-content/index";
        return this.postUrl(url, webContent, Long.class).getOutput();
    }

    public WebContent getZipPath(long zipWebContentId, String path) {
        final String url = "/web-content/zip/{zipWebContentId}/{path}";
        // Both placeholders come from one template map, and the query parameters are passed as
        // null.
        Map<String, Object> pathParams = new PathTemplateBuilder()
                .withTemplateValue("zipWebContentId", zipWebContentId)
                .withTemplateValue("path", path)
                .getTemplateValues();
        CustomHttpResponse<WebContent> httpResponse = this.getUrl(url, WebContent.class, pathParams, null);
        return httpResponse.getOutput();
    }
}
