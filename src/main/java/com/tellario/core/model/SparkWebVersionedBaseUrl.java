/*
 * Extends the web base URL with three version-context ids, served to VersionContextForClient
 * through plain getters and setters. Each createNew override lets the parent build the new URL
 * with the changed base path or token. It then wraps the result through withSameVersionContext,
 * which copies the token, base URL, websocket URL, headers and cookies into a fresh instance
 * carrying this object's ids. The setters change only this instance, so copies already made keep
 * the ids they had when created.
 */
package com.tellario.core.model;

import java.util.Map;

/**
 * A web base URL that also names the root DAG context, version tag and version that versioned
 * REST calls work on. The ids are kept on every copy made through the createNew methods.
 */
public class SparkWebVersionedBaseUrl extends WebBaseUrl implements VersionContextForClient {

    /**
     * May be null, as may the other two ids; none of them is checked here.
     */
    private Long rootDAGContextId;
    private Long versionTagId;
    private Long versionId;

    /**
     * Leaves the version id null, for a context named only by the DAG context and the version tag.
     */
    public SparkWebVersionedBaseUrl(WebBaseUrl webBaseUrl, Long rootDAGContextId, Long versionTagId) {
        this(webBaseUrl, rootDAGContextId, versionTagId, null);
    }

    public SparkWebVersionedBaseUrl(WebBaseUrl webBaseUrl, Long rootDAGContextId, Long versionTagId, Long versionId) {
        // Takes the five URL parts through the given URL's getters; the given object itself is not
        // kept.
        this(webBaseUrl.getAuthToken(), webBaseUrl.getBaseUrl(), webBaseUrl.getWsBaseUrl(), webBaseUrl.getHeaders(),
                webBaseUrl.getCookies(), rootDAGContextId, versionTagId, versionId);
    }

    public SparkWebVersionedBaseUrl(String authToken, String baseUrl, String wsBaseUrl, Map<String, String> headers,
                                    Map<String, String> cookies, Long rootDAGContextId, Long versionTagId, Long versionId) {
        super(authToken, baseUrl, wsBaseUrl, headers, cookies);
        this.rootDAGContextId = rootDAGContextId;
        this.versionTagId = versionTagId;
        this.versionId = versionId;
    }

    @Override
    public Long getRootDAGContextId() {
        return rootDAGContextId;
    }

    @Override
    public void setRootDAGContextId(Long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

    @Override
    public Long getVersionTagId() {
        return versionTagId;
    }

    @Override
    public void setVersionTagId(Long versionTagId) {
        this.versionTagId = versionTagId;
    }

    @Override
    public Long getVersionId() {
        return versionId;
    }

    @Override
    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    @Override
    public WebBaseUrl createNewWithUpdatedBasePath(String newBasePath) {
        // The wrap keeps the result a SparkWebVersionedBaseUrl with the same ids, whatever type
        // the parent method returns.
        return withSameVersionContext(super.createNewWithUpdatedBasePath(newBasePath));
    }

    @Override
    public WebBaseUrl createNewWithRefreshedToken(String authToken) {
        return withSameVersionContext(super.createNewWithRefreshedToken(authToken));
    }

    @Override
    public WebBaseUrl createNewWithRefreshedToken(String authToken, String sessionString) {
        return withSameVersionContext(super.createNewWithRefreshedToken(authToken, sessionString));
    }

    /**
     * Reads the ids at call time, so a setter called before a createNew call shows in the copy.
     */
    private SparkWebVersionedBaseUrl withSameVersionContext(WebBaseUrl webBaseUrl) {
        return new SparkWebVersionedBaseUrl(webBaseUrl, rootDAGContextId, versionTagId, versionId);
    }
}
