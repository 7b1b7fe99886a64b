package com.tellario.spark.web.client;

import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.web.CustomHttpResponse;

/**
 * Client for the token refresh on the orgs app. The server answers GET /auth/refresh, sent with the
 * URL's token and cookies (a "refresh" cookie alone is enough), with the new JWT in the "auth"
 * Set-Cookie.
 */
public class LoginResourceClient extends WebClient {

    public static final String AUTH_COOKIE_NAME = "auth";

    public LoginResourceClient() {
        super(WebBaseUrl.ORGS_APP_BASE_PATH);
    }

    public LoginResourceClient(WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.ORGS_APP_BASE_PATH));
    }

    /**
     * @return the whole authorization value, "Bearer " followed by the new JWT
     */
    public String refreshAndGetAuthToken() {
        String url = "/auth/refresh";
        CustomHttpResponse<String> response = getUrl(url, String.class);
        // getOutput throws for the server's validation and uncaught errors, which carry no cookies.
        response.getOutput();
        String jwtToken = response.getCookies().get(AUTH_COOKIE_NAME);
        if (jwtToken == null) {
            throw new IllegalStateException("The token refresh returned no " + AUTH_COOKIE_NAME + " cookie");
        }
        return WebBaseUrl.getAuthToken(jwtToken);
    }

    public static WebBaseUrl refreshAuthToken(WebBaseUrl webBaseUrl) {
        try (LoginResourceClient loginResourceClient = new LoginResourceClient(webBaseUrl)) {
            return webBaseUrl.createNewWithRefreshedToken(loginResourceClient.refreshAndGetAuthToken());
        }
    }

    public static ImmutableWebBaseUrl refreshAuthToken(ImmutableWebBaseUrl webBaseUrl) {
        return new ImmutableWebBaseUrl(refreshAuthToken((WebBaseUrl) webBaseUrl));
    }
}
