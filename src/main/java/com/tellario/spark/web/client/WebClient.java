/*
 * Extends the base REST client so each GET, generic GET and POST either goes to an optional proxy
 * client loaded by reflection or falls back to the base implementation. Whether the proxy class
 * exists is settled once per class load by a name lookup, and whether an instance uses it is
 * settled in its constructor. Most constructors resolve the base URL from the current principal
 * and default to using the proxy without websocket upgrade.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.util.HttpUrlConnectionHelper;
import com.tellario.web.CustomHttpResponse;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;

public class WebClient extends com.tellario.ws.rs.client.WebClient {

	static {
		// Runs once at class load, before any instance makes a request.
		HttpUrlConnectionHelper.setDefaultHostNameVerifier();
	}

	/**
	 * Stays null when the proxy class is not on the classpath, which turns off proxying for every
	 * instance.
	 */
	private static Class<?> awsProxyWebClientClazz = null;

	static {
		try {
			awsProxyWebClientClazz = Class.forName("com.tellario.aws.client.AwsProxyWebClient");
		} catch (ClassNotFoundException exp) {
			// proxy client is optional; requests go direct when it is absent
		}
	}

	@Override
	public <I, O> CustomHttpResponse<O> getGenericUrl(String url, GenericType<O> genericType, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
		if(awsProxyWebClient != null) {
			return awsProxyWebClient.getGenericUrl(url, genericType, templateValues, queryParams);
		} else {
			return super.getGenericUrl(url, genericType, templateValues, queryParams);
		}
	}

	@Override
	public <I, O> CustomHttpResponse<O> getUrl(String url, Class<O> oClass, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
		if(awsProxyWebClient != null) {
			return awsProxyWebClient.getUrl(url, oClass, templateValues, queryParams);
		} else {
			return super.getUrl(url, oClass, templateValues, queryParams);
		}
	}

	/**
	 * Unlike the two GET overrides, the proxy branch calls makeHttpPostCall rather than postUrl.
	 */
	@Override
	public <I, O> CustomHttpResponse<O> postUrl(String url, I toBeSent, Class<O> oClass, String mediaTypeToAccept, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
		if(awsProxyWebClient != null) {
			return awsProxyWebClient.makeHttpPostCall(url, toBeSent, oClass, mediaTypeToAccept, templateValues, queryParams);
		} else {
			return super.postUrl(url, toBeSent, oClass, mediaTypeToAccept, templateValues, queryParams);
		}
	}

	/**
	 * Null means requests go direct; it is set only in the full constructor, so an instance's
	 * routing never changes after construction.
	 */
	private final com.tellario.ws.rs.client.WebClient awsProxyWebClient;

	public WebClient() {
		this(true);
	}

	public WebClient(boolean useProxy) {
		this(getWebBaseUrl(), useProxy, false);
	}

	public WebClient(String appBasePath) {
		this(appBasePath, true);
	}

	public WebClient(String appBasePath, boolean useProxy) {
		this(getWebBaseUrl(appBasePath), useProxy, false);
	}

	public WebClient(String appBasePath, boolean useProxy, boolean isProxyInitiatedForWebSocketUpgrade) {
		this(getWebBaseUrl(appBasePath), useProxy, isProxyInitiatedForWebSocketUpgrade);
	}

	public WebClient(WebBaseUrl webBaseUrl) {
		this(webBaseUrl, true, false);
	}

	/**
	 * The proxy is built only when its class was found and useProxy is true, through its
	 * (WebBaseUrl, boolean) constructor; any reflection failure is rethrown unchecked, so
	 * construction fails instead of silently going direct.
	 */
	public WebClient(WebBaseUrl webBaseUrl, boolean useProxy, boolean isProxyInitiatedForWebSocketUpgrade) {
		super(webBaseUrl);
		if(awsProxyWebClientClazz != null && useProxy) {
			try {
				this.awsProxyWebClient = (com.tellario.ws.rs.client.WebClient) awsProxyWebClientClazz.getConstructor(WebBaseUrl.class, boolean.class).newInstance(webBaseUrl, isProxyInitiatedForWebSocketUpgrade);
			} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		} else {
			this.awsProxyWebClient = null;
		}
	}

	private static WebBaseUrl getWebBaseUrl(String appBasePath) {
		final WebBaseUrl origWebBaseUrl = getWebBaseUrl();
		return origWebBaseUrl.createNewWithUpdatedBasePath(appBasePath);
	}

	/**
	 * Reads the base URL from the current principal, so the constructors that rely on it need a
	 * current principal.
	 */
	private static WebBaseUrl getWebBaseUrl() {
		final WebBaseUrl origWebBaseUrl = BasePrincipal.getCurrent().getWebBaseUrl();
		return origWebBaseUrl;
	}

	/**
	 * Rebuilds the base URL, keeping scheme, user info, host, port, query and fragment but
	 * replacing the path with /flows; for example, a base path of /orgs on port 8443 becomes
	 * /flows on port 8443, and an absent port reads as -1 and stays absent. Token, websocket URL,
	 * headers and cookies are copied unchanged.
	 */
	private static WebBaseUrl getCurrentWebBaseUrl(WebBaseUrl webBaseUrl) {
		final URI origWebBaseURI = URI.create(webBaseUrl.getBaseUrl());
		final URI newWebBaseURI;
		try {
			newWebBaseURI = new URI(origWebBaseURI.getScheme(), origWebBaseURI.getUserInfo(), origWebBaseURI.getHost(), origWebBaseURI.getPort(), "/flows", origWebBaseURI.getQuery(), origWebBaseURI.getFragment());
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}

		return new WebBaseUrl(webBaseUrl.getAuthToken(),
				newWebBaseURI.toString(),
				webBaseUrl.getWsBaseUrl(),
				webBaseUrl.getHeaders(),
				webBaseUrl.getCookies());
	}
}
