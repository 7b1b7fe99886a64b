/*
 * Static helpers that add a session string to a base URL's path or replace the one already there,
 * returning the rebuilt URL as a string.
 */
package com.tellario.core.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

public class WebBaseUrlHelper {

    public static String getBaseUrlIncludingSessionString(String currentBaseUrl, String sessionHeaderString) {
        URI currentBaseUri = URI.create(currentBaseUrl);

        String newAppBasePath = StringUtils.isBlank(sessionHeaderString)?
                currentBaseUri.getPath() :
                String.format("%s%s/", currentBaseUri.getPath(), sessionHeaderString);

        URI refreshedBaseUri;
        try {
            refreshedBaseUri = new URI(currentBaseUri.getScheme(), null, currentBaseUri.getHost(),
                    currentBaseUri.getPort(), newAppBasePath, currentBaseUri.getQuery(), currentBaseUri.getFragment());

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        return refreshedBaseUri.toString();
    }

    public static String getBaseUrlReplacingSessionString(String currentBaseUrl, String sessionHeaderString) {
        URI currentBaseUri = URI.create(currentBaseUrl);
        String currentPath = currentBaseUri.getPath();
        String[] urlPathParts = currentPath.split("/");
        // Fewer than three parts means there is no part 2 to check, so the URL is returned
        // unchanged.
        if(urlPathParts.length < 3) {
            return currentBaseUrl;
        }
        String potentialSessionString = urlPathParts[WebBaseUrl.SESSION_STRING_URL_PART_INDEX];
        if(PrincipalSession.isSessionString(potentialSessionString)) {
            // String.replace swaps every occurrence of that text anywhere in the URL, not only
            // within path part 2.
            return currentBaseUrl.replace(potentialSessionString, sessionHeaderString);
        }
        return currentBaseUrl;
    }

}
