/*
 * Holds a fixed set of URL templates and answers whether a given URL is one of them.
 */
package com.tellario.ws.rs.client;

import java.util.Arrays;
import java.util.List;

public class URLsToBeUpgradedToWebSocket {

    /**
     * Matching is exact and case-sensitive, so callers must pass the template with its
     * placeholder, not a path with a real id filled in.
     */
    private static final List<String> urls = Arrays.asList(
            "/app-api/app-object/write/validate/{appObjectWriteStateId}",
            "/app-api/app-object/write/commit/{appObjectWriteStateId}",
            "/application-group-admin/upgrade-ag-instance",
            "/application-group-admin/app-ext-schema-diff/{applicationDataTypeId}"
    );

    static public boolean canUpgradeURL(String url) {
        return urls.contains(url);
    }
}
