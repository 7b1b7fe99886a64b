package com.tellario.core.model;

/**
 * Holds the current web base URL and can refresh its auth token.
 */
public interface TokenHolder {

    WebBaseUrl getWebBaseUrl();

    void refreshToken();
}
