/*
 * A WebBaseUrl whose setters all throw, so its token, URLs, headers and cookies stay as
 * constructed; a changed token is obtained through createNewWithRefreshedToken, which returns a
 * new instance.
 */
package com.tellario.core.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class ImmutableWebBaseUrl extends WebBaseUrl implements Serializable {
    /**
     * Copies the field values of any WebBaseUrl, mutable or not.
     */
    public ImmutableWebBaseUrl(WebBaseUrl webBaseUrl) {
        this(webBaseUrl.getAuthToken(), webBaseUrl.getBaseUrl(), webBaseUrl.getWsBaseUrl(), webBaseUrl.getHeaders(), webBaseUrl.getCookies());
    }
    public ImmutableWebBaseUrl(String authToken, String baseUrl, String wsBaseUrl, Map<String,String> headers, Map<String,String> cookies) {
        // Collections.unmodifiableMap gives read-only views, not copies: writes through the
        // original maps still show here, and null maps throw NullPointerException.
        super(authToken, baseUrl, wsBaseUrl, Collections.unmodifiableMap(headers), Collections.unmodifiableMap(cookies));
    }

    @Override
    public void setAuthToken(String authToken) {
        throw new RuntimeException("Setter not available. Its immutable, construct a new object");
    }

    @Override
    public void setBaseUrl(String url) {
        throw new RuntimeException("Setter not available. Its immutable, construct a new object");
    }

    @Override
    public void setWsBaseUrl(String wsBaseUrl) {
        throw new RuntimeException("Setter not available. Its immutable, construct a new object");
    }

    @Override
    public void setCookies(Map<String, String> cookies) {
        throw new RuntimeException("Setter not available. Its immutable, construct a new object");
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        throw new RuntimeException("Setter not available. Its immutable, construct a new object");
    }

    @Override
    public WebBaseUrl createNewWithRefreshedToken(String authToken){
        // Reuses the current header and cookie views, wrapping them again, so the new instance
        // reflects the same underlying maps.
        return new ImmutableWebBaseUrl(authToken, getBaseUrl(), getWsBaseUrl(), getHeaders(), getCookies() );
    }

}
