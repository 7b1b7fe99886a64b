/*
 * Carries an authorization token, an HTTP base URL, a websocket base URL and header and cookie
 * maps, and derives values from them. Host-name helpers split a host on dots, set aside any port,
 * and remove or insert a one-based segment. Path helpers read or replace slash-separated path
 * parts, where part 1 is the app base path and part 2 the session string. The token is expected as
 * a scheme word, a space and a JWT, whose claims are read without any signature check. The
 * createNew methods return new instances with one value changed and pass the same cookie map
 * instance along.
 */
package com.tellario.core.model;

import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.util.ArrayUtils;
import com.tellario.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class WebBaseUrl implements BaseCoreEntity, Serializable {

    /**
     * getHeadersToSend copies only headers whose key matches one of these, ignoring case.
     */
    public static final String [] HEADERS_TO_SEND = {"appInstanceId", "biTemporalProps", "timeLabel", "currentJobId"};
    public static final String APP_BASE_PATH_KEY = "appBasePath";
    public static String FLOWS_APP_BASE_PATH = "flows";
    public static String ORGS_APP_BASE_PATH = "orgs";
    public static String CONTEXT_APP_BASE_PATH = "context";
    public static String EXEC_APP_BASE_PATH = "exec";
    public static String BIZ_APP_BASE_PATH = "apps";
    public static String DATA_TYPE_BASE_PATH = "datatypes";

    public static final String WEB_BASE_URL_KEY = "zsaws.webBaseUrl";
    public static final String SET_COOKIE_HTTP_HEADER_KEY = "Set-Cookie";

    /**
     * These start as empty maps and the full constructor keeps them when given null, so a new
     * instance never holds a null map unless a setter stores one.
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> cookies = new HashMap<>();
    private String authToken;
    private String baseUrl;
    private String wsBaseUrl;

    /**
     * Segment indexes are one-based positions in a dot-split host name: in a.b.c, segment 1 is a
     * and segment 2 is b.
     */
    public static final int TENANT_SUBDOMAIN_SEGMENT_INDEX = 1;
    public static final int WS_SUBDOMAIN_SEGMENT_INDEX = 2;
    /**
     * Path part indexes are zero-based into the path split on slashes; the leading slash makes
     * part 0 empty, so /flows/s1/ gives part 1 flows and part 2 s1.
     */
    public static final int APP_BASE_PATH_URL_PART_INDEX = 1;
    public static final int SESSION_STRING_URL_PART_INDEX = 2;
    public static final String USER_NAME_JWT_CLAIM_KEY = "username";


    public WebBaseUrl() { }

    public WebBaseUrl(String authToken, String baseUrl) {
        this(authToken, baseUrl, "", new HashMap<>(), new HashMap<>());
    }

    public WebBaseUrl(String authToken, String baseUrl, String wsBaseUrl) {
        this(authToken, baseUrl, wsBaseUrl, new HashMap<>(), new HashMap<>());
    }

    /**
     * The given maps are stored as they are, not copied, so later changes made by the caller show
     * through this instance.
     */
    public WebBaseUrl(String authToken, String baseUrl, String wsBaseUrl, Map<String, String> headers, Map<String, String> cookies) {
        this.authToken = authToken;
        this.baseUrl = baseUrl;
        this.wsBaseUrl = wsBaseUrl;
        if(headers != null) {
            this.headers = headers;
        }
        if(cookies != null) {
            this.cookies = cookies;
        }
    }

    /**
     * Shares the source's header and cookie maps, so putCookie on either instance changes both.
     */
    public WebBaseUrl(WebBaseUrl webBaseUrl) {
        this(webBaseUrl.authToken, webBaseUrl.getBaseUrl(), webBaseUrl.getWsBaseUrl(), webBaseUrl.getHeaders(), webBaseUrl.getCookies());
    }

    /**
     * Delegates to SerDeHelper; getBase64Encoded produces the string this reads back.
     */
    public static <T extends WebBaseUrl> T fromBase64Encoded(String webBaseUrl, Class<T> clazz) {
        return SerDeHelper.fromBase64Encoded(webBaseUrl, clazz);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public String getWsBaseUrl() {
        return wsBaseUrl;
    }

    public void setWsBaseUrl(String wsBaseUrl) {
        this.wsBaseUrl = wsBaseUrl;
    }

    @JsonIgnore
    public String getJWTTokenEncodedForUrlPath() {
        // Base64url keeps the result free of slashes and plus signs so it can sit in a URL path;
        // the default URL encoder keeps any trailing padding.
        String jwtTokenEncodedForUrlPath = java.util.Base64.getUrlEncoder().encodeToString(getJWTToken().getBytes(StandardCharsets.UTF_8));
        return jwtTokenEncodedForUrlPath;
    }

    @JsonIgnore
    public String getJWTToken() {
        return getJWTToken(authToken);
    }

    public static String getJWTToken(String authToken) {
        // Returns the second space-separated word, so "Bearer abc" gives "abc"; a value with no
        // space throws ArrayIndexOutOfBoundsException and null throws NullPointerException.
        return authToken.split(" ")[1];
    }

    @JsonIgnore
    public String getBase64Encoded() {
        return SerDeHelper.getBase64Encoded(this);
    }

    public String getBasePath() {
        return getBasePath(getBaseUrl());
    }

    public static String stripPort(String hostName) {

            // "host:8080" gives "host"; "host:" splits to a single part because split drops
            // trailing empty strings, so it is returned unchanged.
            if (hostName.contains(":")) {
                String[] hostNameParts = hostName.split(Pattern.quote(":"));
                if (hostNameParts.length > 1) {
                    return hostNameParts[0];
                }
            }
            return hostName;
    }


    public String getTenantSubDomainFromHostName() {

        return getSegmentFromHostName(TENANT_SUBDOMAIN_SEGMENT_INDEX);

    }

    public String getSegmentFromHostName(int segment) {
        // URI.create throws IllegalArgumentException on a malformed base URL, and getHost is null
        // for a URL without a host, which then fails in stripPort.
        URI uri = URI.create(getBaseUrl());
        String hostName = uri.getHost();
        return getSegmentFromHostName(hostName, segment);
    }
    public static String getSegmentFromHostName(String hostname, int segment) {
        hostname = stripPort(
                hostname);
        String[] hostNameParts = hostname.split(Pattern.quote("."));
        // Segment 1 of tenant.sample.example is tenant; a segment past the part count returns
        // null, and segment 0 throws ArrayIndexOutOfBoundsException.
        if (hostNameParts.length >= segment) {
            return hostNameParts[segment - 1];
        }
        return null;
    }

    public static String getHostNameAfterRemovingWebSocketSubdomain(String currentHostName) {
        return getHostNameExceptSegment(currentHostName,  WS_SUBDOMAIN_SEGMENT_INDEX);
    }

    public static String getHostNameExceptSegment(String hostName, int segment) {

        // The parts are passed to ArrayUtils.remove only when there are at least segment parts; a
        // shorter host comes back with its parts unchanged.
        return getModifiedHostName(hostName, hostNameParts -> hostNameParts.length >= segment?
                ArrayUtils.remove(hostNameParts, segment -1):
                hostNameParts);

    }

    /**
     * Null passes through as null; otherwise the port is split off first, so the updater only sees
     * the dot-separated labels, and the port is appended again afterwards.
     */
    public static String getModifiedHostName(
            String hostName,
            Function<String[], String[]> hostNamePartsUpdater
    ) {
        if(hostName == null) {
            return null;
        }

        boolean isContainsPort = false;
        int portNumber = -1;
        if(hostName.contains(":")) {
            String[] hostNameParts = hostName.split(Pattern.quote(":"));
            if(hostNameParts.length > 1) {
                isContainsPort = true;
                hostName = hostNameParts[0];
                // A non-numeric port makes Integer.parseInt throw NumberFormatException, and text
                // after a second colon is dropped, so "a:1:2" is handled as host a with port 1.
                portNumber = Integer.parseInt(hostNameParts[1]);
            }
        }
        hostName = stripPort(hostName);

        String[] hostNameParts = hostName.split(Pattern.quote("."));
        String[] hostNamePartsWithoutSegment = hostNamePartsUpdater.apply(hostNameParts);
        String updatedHostName =  String.join(".", hostNamePartsWithoutSegment);

        // The port is written back from the parsed int, so "h.example:08080" comes back ending in
        // ":8080".
        String updateHostNameWithPort = isContainsPort?
                updatedHostName + ":" + portNumber :
                updatedHostName;
        return updateHostNameWithPort;
    }
    public static String getHostNameWithWebSocketSubDomainInserted(String webSocketSubDomain, String host) {
        return getHostNameWithSubDomainInsertedAtSegmentPosition(
                host, webSocketSubDomain, WS_SUBDOMAIN_SEGMENT_INDEX
        );
    }

    public static String getHostNameWithSubDomainInsertedAtSegmentPosition(
            String hostName,
            String subDomain,
            int segment
    ) {

        // ArrayUtils.add is called only when the host has at least segment parts; a shorter host
        // comes back with its labels unchanged and only its port handling applied.
        return getModifiedHostName(
                hostName,
                hostNameParts -> hostNameParts.length >= segment?
                        ArrayUtils.add(hostNameParts, segment - 1, subDomain):
                        hostNameParts
        );
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @JsonIgnore
    public Map<String, String> getHeadersToSend() {
        // A new map on each call, so callers can change it without touching the stored headers;
        // Authorization always carries the raw auth token.
        HashMap<String, String> map = new HashMap<>();
        map.put("Authorization", getAuthToken());

        Map<String, String> headers = getHeaders();

        BasePrincipal basePrincipal = BasePrincipal.getCurrent();
        // Keeps only non-null values whose key matches HEADERS_TO_SEND ignoring case, with the
        // stored casing of the key; dropping nulls matters because toUnmodifiableMap rejects null
        // values.
        Map<String, String> headerValuesToSend = headers.entrySet().stream()
                .filter(header -> Arrays.stream(HEADERS_TO_SEND).anyMatch(headerToInclude ->
                        header.getValue() != null && headerToInclude.equalsIgnoreCase(header.getKey()))
                )
                .map(header -> {
                    // With a current principal whose session reports isSWLH, biTemporalProps is
                    // base64url-encoded unless it already decodes, which stops an encoded value
                    // from being encoded twice.
                    if(
                            header.getKey().equalsIgnoreCase("biTemporalProps") &&
                            basePrincipal != null &&
                            basePrincipal.getSession().isSWLH() &&
                            !isBase64Encoded(header.getValue())
                    ) {
                        return Map.entry(header.getKey(), SerDeHelper.getBase64EncodedURLSafe(header.getValue()));
                    }
                    return header;
                })
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue));

        map.putAll(headerValuesToSend);
        return map;
    }

    /**
     * A value counts as encoded when SerDeHelper.fromBase64Encoded turns it into a String without
     * a RuntimeException; the decoded value itself is discarded.
     */
    private boolean isBase64Encoded(String s) {
        try {
            String decoded = SerDeHelper.fromBase64Encoded(s, String.class);
            return true;
        } catch(RuntimeException ex) {
            return false;
        }
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    /**
     * Writes into the current map, which may be the caller's map or one shared with instances
     * built from this one.
     */
    public void putCookie(String name, String value) {
        this.cookies.put(name, value);
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public static String getBaseUrlPathComponent(String baseUrl, int pathComponentIndex) {
        URI uri = URI.create(baseUrl);
        String path = uri.getPath();
        String[] urlPathParts = path != null ? path.split("/") : new String[0];
        return urlPathParts.length > pathComponentIndex? urlPathParts[pathComponentIndex] : "";
    }

    public static String getSessionString(String baseUrl) {
        return WebBaseUrl.getBaseUrlPathComponent(baseUrl, SESSION_STRING_URL_PART_INDEX);
    }


    public static String getBasePath(String baseUrl) {
        return WebBaseUrl.getBaseUrlPathComponent(baseUrl, APP_BASE_PATH_URL_PART_INDEX);
    }

    public String getBaseUrlPathComponent(int pathComponentIndex) {
        return getBaseUrlPathComponent(getBaseUrl(), pathComponentIndex);
    }

    public String getSessionString() {
        return getSessionString(getBaseUrl());
    }

    /**
     * Builds the Bearer form that getJWTToken(String) later splits back apart.
     */
    public static String getAuthToken(String jwtToken) { return "Bearer " + jwtToken; }

    public  String getJWTUserName() { return getJWTUnverifiedClaim(USER_NAME_JWT_CLAIM_KEY); }

    public String getJWTUnverifiedClaim(String claim) {
        String jwtToken = getJWTToken();
        return getJWTUnverifiedClaim(jwtToken, claim);
    }

    public static String getJWTUnverifiedUserName(String jwtToken) { return getJWTUnverifiedClaim(jwtToken, USER_NAME_JWT_CLAIM_KEY); }

    /**
     * The payload is decoded without checking the signature, with the base64url decoder that JWT
     * segments use. A blank token, a token with fewer than two parts, or a missing claim gives "".
     */
    public static String getJWTUnverifiedClaim(String jwtToken, String claim) {
        if(StringUtils.isBlank(jwtToken)) {
            return "";
        }
        String[] jwtTokenParts = jwtToken.split("\\.");
        if(jwtTokenParts.length < 2) {
            return "";
        }
        // The decoded bytes become a String in the platform default charset; a part that is not
        // valid base64url makes the decoder throw IllegalArgumentException. Typesafe Config parses
        // the payload, since its HOCON parser accepts JSON.
        String jwtTokenPayLoad = new String(Base64.getUrlDecoder().decode(jwtTokenParts[1]));
        Config jwtTokenPayLoadJson = ConfigFactory.parseString(jwtTokenPayLoad);
        // hasPath reads dots in the claim name as a path, so "a.b" looks for key b nested under a,
        // and it is false for a claim whose value is null.
        if(!jwtTokenPayLoadJson.hasPath(claim)) {
            return "";
        }
        return jwtTokenPayLoadJson.getString(claim);
    }


    public WebBaseUrl createNewWithUpdatedBasePath(String newBasePath) {
        URI updatedUriWithNewBasePath = getBaseUrlWithUpdatedUrlPart(newBasePath, APP_BASE_PATH_URL_PART_INDEX);

        // Auth token, websocket URL, headers and cookies are carried over, the two maps as the
        // same instances.
        return new WebBaseUrl(getAuthToken(), updatedUriWithNewBasePath.toString(), getWsBaseUrl(), getHeaders(), getCookies());
    }

    public WebBaseUrl createNewWithRefreshedToken(String authToken) {
        return new WebBaseUrl(authToken, getBaseUrl(), getWsBaseUrl(), getHeaders(), getCookies());
    }

    public WebBaseUrl createNewWithRefreshedToken(String authToken, String sessionString) {
        URI updatedUriWithNewSessionString = getBaseUrlWithUpdatedUrlPart(sessionString, SESSION_STRING_URL_PART_INDEX);

        return new WebBaseUrl(authToken, updatedUriWithNewSessionString.toString(), getWsBaseUrl(), getHeaders(), getCookies());
    }

    public WebBaseUrl createNewWithAddedHeader(Map<String, String> additionalHeaders) {
        // The headers are copied so the added ones never reach this instance, while cookies stay
        // shared; an added key overrides an existing one.
        HashMap<String, String> newHeaders = new HashMap<>(getHeaders());

        newHeaders.putAll(additionalHeaders);

        return new WebBaseUrl(authToken, getBaseUrl(), getWsBaseUrl(), newHeaders, getCookies());
    }


    private URI getBaseUrlWithUpdatedUrlPart(String newUrlPart, int urlPartIndex) {
        String baseUrl = getBaseUrl();
        URI uri = URI.create(baseUrl);
        String path = uri.getPath();
        String[] urlPathParts = path != null ? path.split("/") : new String[0];
        if(urlPathParts.length > urlPartIndex) {
            urlPathParts[urlPartIndex] = newUrlPart;
        }

        // Joining restores the leading slash from the empty part 0, so ["", "orgs", "s1"] gives
        // /orgs/s1.
        String newPath = String.join("/", urlPathParts);

        // split drops the trailing empty segment, so the trailing slash is put back when the
        // original path had one.
        String newPathWithSlashAppended = path != null && path.endsWith("/")?
                newPath + "/" :
                newPath;
        try {
            // The multi-argument URI constructor quotes characters that are illegal in a path; a
            // URISyntaxException is rethrown unchecked.
            URI updatedUriWithUpdatedUrlPart = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(),
                    uri.getPort(), newPathWithSlashAppended, uri.getQuery(), uri.getFragment());

            return updatedUriWithUpdatedUrlPart;

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public String getHostNameWithScheme() {
        URI uri = URI.create(getBaseUrl());
        try {
            return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(),
                    uri.getPort(), null, null, null).toString();

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the scheme, user info, host, port, query and fragment of baseUrl but replaces its
     * whole path, giving /orgs/s1 for session s1 or just /orgs for a blank one.
     */
    public static String getOrgsBaseUri(String baseUrl, String sessionString) {
        URI currentWebBaseUri = URI.create(baseUrl);
        URI orgsBaseUri;
        try {
            String sessionStringPathToAppend = !StringUtils.isBlank(sessionString)? "/" + sessionString :
                    "";

            String path = "/" + WebBaseUrl.ORGS_APP_BASE_PATH + sessionStringPathToAppend;
            orgsBaseUri = new URI(currentWebBaseUri.getScheme(), currentWebBaseUri.getUserInfo(), currentWebBaseUri.getHost(),
                    currentWebBaseUri.getPort(), path, currentWebBaseUri.getQuery(), currentWebBaseUri.getFragment());

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        return orgsBaseUri.toString();
    }

    public static String getOrgsBaseUri(String baseUrl) {
        return getOrgsBaseUri(baseUrl, "");
    }

    /**
     * A blank string gives an empty mutable map; HttpCookie.parse throws IllegalArgumentException
     * on bad syntax, and toMap throws on a repeated cookie name or a null value.
     */
    public static Map<String, String> parseCookieString(String cookieString) {
        if(StringUtils.isBlank(cookieString)) {
            return new HashMap<>();
        }
        return HttpCookie.parse(cookieString).stream().collect(Collectors.toMap((httpCookie) -> httpCookie.getName(), (httpCookie) ->
                httpCookie.getValue()));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rather than a class check lets a subclass instance equal a plain WebBaseUrl
        // that holds the same five values.
        if (!(o instanceof WebBaseUrl)) return false;
        WebBaseUrl that = (WebBaseUrl) o;
        // Auth token and base URL are compared null-safely, like the other fields.
        return Objects.equals(getHeaders(), that.getHeaders()) &&
                Objects.equals(getCookies(), that.getCookies()) &&
                Objects.equals(getAuthToken(), that.getAuthToken()) &&
                Objects.equals(getBaseUrl(), that.getBaseUrl()) &&
                Objects.equals(getWsBaseUrl(), that.getWsBaseUrl());
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent; changing a
        // mutable, possibly shared map changes the hash too.
        return Objects.hash(getHeaders(), getCookies(), getAuthToken(), getBaseUrl(), getWsBaseUrl());
    }

    /**
     * Replaces path part 2 of a sample URL and throws the result away, following the same steps as
     * getBaseUrlWithUpdatedUrlPart but without putting back the trailing slash.
     */
    public static void main(String[] args) {
        URI uri = URI.create("https://tenant.sample.example:9998/flows/zpss_all_all_152/");
        String path = uri.getPath();
        String[] urlPathParts = path != null ? path.split("/") : new String[0];
        if(urlPathParts.length >= 2) {
            urlPathParts[WebBaseUrl.SESSION_STRING_URL_PART_INDEX] = "newSessionString";
        }

        String newPath = String.join("/", urlPathParts);
        try {
            new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(),
                    uri.getPort(), newPath, uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
