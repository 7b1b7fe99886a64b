/*
 * Sends HTTP calls from a shared Jersey client to the base URL held in a WebBaseUrl, adding its
 * cookies, headers and, for versioned URLs, extra query parameters to every request. Synchronous
 * GET and POST calls run through WebClientExponentialBackOff and log the fully resolved URL on
 * failure, while DELETE and the async POST skip both. POSTs to URLs accepted by
 * URLsToBeUpgradedToWebSocket are instead wrapped in a websocket message, and the reply is rebuilt
 * into an HTTP-style response. The websocket path opens a connection per call, waits on a queue
 * for the first message and closes the connection before reading that message. Builders for path
 * templates and query parameters produce the maps the call methods take.
 */
package com.tellario.ws.rs.client;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.Awaiter;
import com.tellario.core.model.ErrorCodeConstants;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.ValidationError;
import com.tellario.core.model.ValidationException;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.web.CustomHttpResponse;
import com.tellario.websocket.WebSocketClientConnection;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValueFactory;

import java.net.URI;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.InvocationCallback;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class WebClient implements AutoCloseable {

    private static final Logger logger = LogManager.getLogger(WebClient.class);

    /**
     * Supplies the base URL, cookies, headers, JWT token and session string for every call; the
     * versioned subtype also adds query parameters in getWebTarget.
     */
    protected final WebBaseUrl webBaseUrl;

    /**
     * One Jersey client, built once per class load, is shared by every WebClient instance and is
     * never closed by close().
     */
    private static final Client client;

    static {
        // Multipart support is registered on the configuration before the client is built, and
        // Jackson JSON support is registered on the built client, so both are active for all
        // requests.
        ClientConfig configuration = new ClientConfig();
        configuration.register(MultiPartFeature.class);
        client = ClientBuilder.newClient(configuration.getConfiguration()).register(JacksonFeature.class);
    }

    public WebClient(WebBaseUrl webBaseUrl) {
        this.webBaseUrl = webBaseUrl;
    }

    /**
     * Builds a fresh request each call: the target comes from getWebTarget, then every cookie and
     * header from the overridable getCookies and getHeaders is added.
     */
    protected Invocation.Builder getBuilder(String url, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
        WebTarget webTarget = getWebTarget(url, templateValues, queryParams);
        Invocation.Builder builder = webTarget.request();
        for(Map.Entry<String, String> entry : getCookies().entrySet()) {
            builder = builder.cookie(entry.getKey(), entry.getValue());
        }
        for(Map.Entry<String, String> entry : getHeaders().entrySet()) {
            builder = builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Subclasses can override this and getHeaders to change what getBuilder attaches without
     * touching the URL logic.
     */
    protected Map<String,String> getCookies(){
        return webBaseUrl.getCookies();
    }

    protected Map<String,String> getHeaders(){
        return webBaseUrl.getHeadersToSend();
    }

    /**
     * Order is base URL, then path, then template substitution, then query parameters, so
     * templates in the path are resolved before parameters are appended.
     */
    protected WebTarget getWebTarget(String url, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
        WebTarget webTarget = client.target(webBaseUrl.getBaseUrl());
        webTarget = webTarget.path(url);
        if(templateValues != null && templateValues.size() > 0) {
            webTarget = webTarget.resolveTemplates(templateValues);
        }
        // Each value in a key's list becomes its own parameter, e.g. {tag: [a, b]} gives
        // ?tag=a&tag=b; a key mapped to a null list is skipped.
        if(queryParams != null && queryParams.size() > 0) {
            for(Map.Entry<String, List<String>> queryParam : queryParams.entrySet()) {
                if(queryParam.getValue() != null)
                for(String queryParamValue : queryParam.getValue()) {
                    webTarget = webTarget.queryParam(queryParam.getKey(), queryParamValue);
                }
            }
        }

        if(webBaseUrl instanceof SparkWebVersionedBaseUrl) {
            SparkWebVersionedBaseUrl sparkWebVersionedBaseUrl = (SparkWebVersionedBaseUrl) webBaseUrl;

            // _versionId is added only for a positive version, so null or 0 leaves it off, while
            // dagContextId and versionTagId are always appended for this URL type.
            if (sparkWebVersionedBaseUrl.getVersionId() != null && sparkWebVersionedBaseUrl.getVersionId() > 0) {
                webTarget = webTarget.queryParam("_versionId", sparkWebVersionedBaseUrl.getVersionId());
            }

            webTarget = webTarget.queryParam("dagContextId", sparkWebVersionedBaseUrl.getRootDAGContextId());
            webTarget = webTarget.queryParam("versionTagId", sparkWebVersionedBaseUrl.getVersionTagIdForQueryParam());
        }

        return webTarget;
    }

    /**
     * Tunnels a POST through the websocket instead of HTTP: the input is serialized with
     * SerDeHelper.toJson, the reply body is turned into a javax Response and wrapped in
     * HttpResponse.
     */
    private <I, O> CustomHttpResponse<O> upgradeHttpConnection(final String url,
                                                         final I input,
                                                         final Class<O> oClass,
                                                         final Map<String, Object> templateValues,
                                                         final MultivaluedMap<String, String> queryParams) {
        final Models.HttpUpgradedToWebSocketMessage webSockMessageBody = new Models.HttpUpgradedToWebSocketMessage();

        webSockMessageBody.setAppBasePath(this.webBaseUrl.getBasePath());
        webSockMessageBody.setHttpInput(SerDeHelper.toJson(input));
        webSockMessageBody.setTemplateValues(templateValues != null ? templateValues : new HashMap<>());
        final HashMap<String, String> headersToSend = new HashMap<>();
        // Both header maps are merged into one, so on a duplicate key the value from
        // getHeadersToSend overwrites the one from getHeaders.
        headersToSend.putAll(webBaseUrl.getHeaders());
        headersToSend.putAll(webBaseUrl.getHeadersToSend());

        // Only the first value of each query key is carried; for {tag: [a, b]} the message holds
        // tag=a.
        webSockMessageBody.setHttpQueryParams(queryParams != null ? queryParams.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().get(0))) : new HashMap<>());
        webSockMessageBody.setResourceEndPoint(url);
        webSockMessageBody.setHttpMethodType("POST");
        webSockMessageBody.setHttpAdditionalHeaders(headersToSend);

        final Models.WebSocketMessageHeader webSocketMessageHeader = new Models.WebSocketMessageHeader(
                "",
                this.webBaseUrl.getJWTToken(),
                WebBaseUrl.DATA_TYPE_BASE_PATH,
                this.webBaseUrl.getSessionString(),
                "",
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed(
                        "/perform-upgrade",
                        "/http-upgraded-websocket",
                        "/http-upgrade")
        );
        final Models.WebSocketMessage<Models.HttpUpgradedToWebSocketMessage> message = new Models.WebSocketMessage<>(webSocketMessageHeader, webSockMessageBody);

        // The no-op runnable means nothing extra runs while waiting for the reply.
        final Models.HttpUpgradeWebSocketMessage internalHttpResp = executeOperationOnWebSocketV2(message, () -> {});
        final Response.ResponseBuilder responseBuilder;
        if (!internalHttpResp.getWebSocketMessageBody().isErrored()) {
            // A String result keeps the raw response text; any other type is deserialized from
            // that text by SerDeHelper.
            if (oClass.equals(String.class)) {
                responseBuilder = Response.ok(internalHttpResp.getWebSocketMessageBody().getHttpResponseOutput());
            } else {
                responseBuilder = Response.ok(SerDeHelper.readValue(internalHttpResp.getWebSocketMessageBody().getHttpResponseOutput(), oClass));
            }
        } else {
            // On an errored reply the internal status code becomes the response status and the
            // error list becomes the entity.
            responseBuilder = Response
                    .status(internalHttpResp.getWebSocketMessageBody().getInternalHttpStatusCode())
                    .entity(internalHttpResp.getWebSocketMessageBody().getErrors());
        }
        // The converter casts whatever entity was stored in the built Response to oClass.
        return new HttpResponse<>(
                responseBuilder.build(),
                response -> oClass.cast(response.getEntity()));
    }

    /**
     * Goes straight over HTTP; the builder and entity are built once, and each attempt made by
     * WebClientExponentialBackOff posts that same entity.
     */
    public <I, O> CustomHttpResponse<O> makeHttpPostCall(final String url,
                                             final I input,
                                             final Class<O> oClass,
                                             final String mediaType,
                                             final Map<String, Object> templateValues,
                                             final MultivaluedMap<String, String> queryParams) {
        try {
            final Invocation.Builder builder = getBuilder(url, templateValues, queryParams);
            final Entity<I> inputEntity = Entity.entity(input, mediaType);

            final HttpResponse<O> httpResponse = WebClientExponentialBackOff.execute(url, "post", () -> {
                final Response response = builder.post(inputEntity);
                return new HttpResponse<>(response, oClass);
            });
            return httpResponse;
        } catch (Throwable throwable) {
            logWebClientError(url, templateValues, queryParams, throwable);
            throw throwable;
        }
    }

    /**
     * Picks the transport by URL: upgradeable URLs go over the websocket, where mediaType is not
     * used, and all others use makeHttpPostCall.
     */
    public <I, O> CustomHttpResponse<O> postUrl(final String url,
                                          final I input,
                                          final Class<O> oClass,
                                          final String mediaType,
                                          final Map<String, Object> templateValues,
                                          final MultivaluedMap<String, String> queryParams) {
        if (URLsToBeUpgradedToWebSocket.canUpgradeURL(url)) {
            return upgradeHttpConnection(url, input, oClass, templateValues, queryParams);
        } else {
            return makeHttpPostCall(url, input, oClass, mediaType, templateValues, queryParams);
        }
    }

    /**
     * Logs the raw path first, then rebuilds the target to log the full URI; if rebuilding also
     * throws, that error is logged instead.
     */
    private void logWebClientError(String url, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams, Throwable throwable) {
        logger.error("The url" + url + " url failed", throwable);
        try {
            URI uri = getWebTarget(url, templateValues, queryParams).getUri();
            logger.error("The url " + uri.toString() + " failed", throwable);
        } catch (Throwable t) {
            logger.error("Trying to construct the url for logging itself failed", t);
            // getAsUrlPart streams its entries, so it is only called when queryParams is present.
            logger.error("The query params for the url: " + (queryParams != null ? QueryParamBuilder.getAsUrlPart(queryParams) : ""));
        }
    }

    /**
     * Shorthand overloads default the media type to JSON and pass null for the maps they omit,
     * which getWebTarget treats as absent.
     */
    public <I, O> CustomHttpResponse<O> postUrl(final String url, final I input, final Class<O> oClass) {
        return postUrl(url, input, oClass, MediaType.APPLICATION_JSON, null, null);
    }

    public <I, O> CustomHttpResponse<O> postUrl(final String url, final I input, final Class<O> oClass, final Map<String, Object> templateValues) {
        return postUrl(url, input, oClass, MediaType.APPLICATION_JSON, templateValues, null);
    }


    public <I, O> CustomHttpResponse<O> postUrl(final String url, final I input, final Class<O> oClass, final Map<String, Object> templateValues, final MultivaluedMap<String, String> queryParams) {
        return postUrl(url, input, oClass, MediaType.APPLICATION_JSON, templateValues, queryParams);
    }

    /**
     * Same as the Class-based HTTP call but reads the body into a GenericType, and it never takes
     * the websocket path.
     */
    public <I, O> CustomHttpResponse<O> postUrl(String url, I input, GenericType<O> genericType, String mediaType, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams){
        try {
            Invocation.Builder builder = getBuilder(url, templateValues, queryParams);
            Entity<I> inputEntity = Entity.entity(input, mediaType);

            final HttpResponse<O> httpResponse = WebClientExponentialBackOff.execute(url, "post", () -> {
                final Response response = builder.post(inputEntity);
                return new HttpResponse<>(response, genericType);
            });
            return httpResponse;
        } catch (Throwable throwable) {
            logWebClientError(url, templateValues, queryParams, throwable);
            throw throwable;
        }
    }

    public <I, O> CustomHttpResponse<O> postUrl(final String url, final I input, final GenericType<O> genericType, final Map<String, Object> templateValues, final MultivaluedMap<String, String> queryParams){
        return postUrl(url, input, genericType, MediaType.APPLICATION_JSON, templateValues, queryParams);
    }

    /**
     * Maps the raw async Response into an HttpResponse once the future completes; a failed request
     * fails the returned future.
     */
    public <I, O> CompletableFuture<HttpResponse<O>> postUrlAsync(String url, I input, Class<O> oClass, String mediaType, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
        CompletableFuture<Response> responseCompletableFuture = postUrlAsync(url, input, mediaType, templateValues, queryParams);
        return responseCompletableFuture.thenApply(response -> new HttpResponse<>(response, oClass));
    }

    public <I, O> CompletableFuture<HttpResponse<O>> postUrlAsync(String url, I input, GenericType<O> oClass, String mediaType, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
        CompletableFuture<Response> responseCompletableFuture = postUrlAsync(url, input, mediaType, templateValues, queryParams);
        return responseCompletableFuture.thenApply(response -> new HttpResponse<>(response, oClass));
    }

    /**
     * Runs the POST once with no back-off; the callback only logs the outcome and does not change
     * the future's result.
     */
    protected <I> CompletableFuture<Response> postUrlAsync(String url, I input, String mediaType, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
        Invocation.Builder builder = getBuilder(url, templateValues, queryParams);
        Entity<I> inputEntity = Entity.entity(input, mediaType);

        InvocationCallback<Response> responseInvocationCallback = getResponseInvocationCallback(url);
        return (CompletableFuture) builder.async().post(inputEntity, responseInvocationCallback);
    }

    /**
     * Opens a new connection per call, with the listener pushing incoming messages into a local
     * queue, then sends the input right away.
     */
    public <B extends Models.WebSocketMessageBody, I extends Models.WebSocketMessage<B>> Models.HttpUpgradeWebSocketMessage
    executeOperationOnWebSocketV2(final I input, final Runnable runEveryIntervalWhileWaitingForOperationResult) {
        final LinkedBlockingQueue<ExecuteOperationMessageListener.ExecuteOperationMessage> webSocketMessages = new LinkedBlockingQueue<>();
        final WebSocketClientConnection webSocketClientConnection = new WebSocketClientConnection(webBaseUrl, input.getWebSocketMessageHeader().getWebSocketMessageHeaderFixed());
        webSocketClientConnection.open(new ExecuteOperationMessageListener(webSocketMessages));
        webSocketClientConnection.send(input);

        ExecuteOperationMessageListener.ExecuteOperationMessage outputMessage;
        try {
            final AtomicInteger counter = new AtomicInteger();
            // The predicate only peeks, so the message stays queued until take() removes it after
            // the wait succeeds.
            final Boolean isOperationSuccessful = Awaiter.awaitUntil(webSocketMessages, executeOperationMessages -> {
                counter.getAndIncrement();
                final ExecuteOperationMessageListener.ExecuteOperationMessage message = executeOperationMessages.peek();
                // The callback runs on every tenth check: the counter goes 1 through 9 without
                // firing, fires at 10 and resets to 0.
                if (runEveryIntervalWhileWaitingForOperationResult != null && counter.get() == 10) {
                    counter.set(0);
                    runEveryIntervalWhileWaitingForOperationResult.run();
                }
                return message != null;
            }, getTimeOutDuration(), getIntervalDuration());

            // False means the timeout from getTimeOutDuration passed with no message, 14 minutes
            // by default, and this becomes a RuntimeException.
            if (isOperationSuccessful) {
                outputMessage = webSocketMessages.take();
            } else {
                throw new RuntimeException("The operation couldn't generate result in allotted 14 minutes. Consider breaking the task into multiple sub tasks");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            // The finally closes the connection on success, timeout and interruption alike.
            webSocketClientConnection.close();
        }

        // The connection is closed before the message is interpreted, so every outcome in the
        // switch runs with the socket already shut.
        switch (outputMessage.getExecuteOperationMessageType()) {
            case SUCCESS:
                final ExecuteOperationMessageListener.ExecuteOperationSuccessMessage successMessage = (ExecuteOperationMessageListener.ExecuteOperationSuccessMessage) outputMessage;
                // Only the first queued message is used; a SUCCESS payload is read as an
                // HttpUpgradeWebSocketMessage.
                return SerDeHelper.readValue(successMessage.getMessage(), Models.HttpUpgradeWebSocketMessage.class);

            // A close before any result is logged with the input's debug text and raised as a
            // ValidationException with the unknown error code.
            case CLOSE:
                final ExecuteOperationMessageListener.ExecuteOperationCloseMessage closeMessage = (ExecuteOperationMessageListener.ExecuteOperationCloseMessage) outputMessage;
                final String inputMessage = input.toDebugLogString();
                final String errorMessage = String.format("The websocket closed unexpectedly with code %d and reason %s while executing a web socket operation", closeMessage.getCode(), closeMessage.getReason());
                logger.error(String.format("%s with input %s", errorMessage, inputMessage));
                throw new ValidationException(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, errorMessage));
            // A transport error is logged the same way and rethrown with the listener's error as
            // the cause.
            case ERROR:
                final ExecuteOperationMessageListener.ExecuteOperationErrorMessage wsErrorMessage = (ExecuteOperationMessageListener.ExecuteOperationErrorMessage) outputMessage;
                final String errorInputMessage = input.toDebugLogString();
                final String errorText = "An error occurred while processing the websocket operation";
                logger.error(String.format("%s with input %s", errorText, errorInputMessage));
                throw new RuntimeException(errorText, wsErrorMessage.getError());
            default:
                throw new IllegalStateException(String.format("The enum %s not supported yet", outputMessage.getExecuteOperationMessageType()));
        }
    }

    /**
     * Same wait-and-close flow as executeOperationOnWebSocketV2, but a SUCCESS payload is
     * deserialized into the caller's oClass.
     */
    @Deprecated
    public <B extends Models.WebSocketMessageBody,
            I extends Models.WebSocketMessage<B>,
            O extends Models.WebSocketMessageBody> O executeOperationOnWebSocket(final I input, final Class<O> oClass, final Runnable runEveryIntervalWhileWaitingForOperationResult) {

        final LinkedBlockingQueue<ExecuteOperationMessageListener.ExecuteOperationMessage> webSocketMessages = new LinkedBlockingQueue<>();
        final WebSocketClientConnection webSocketClientConnection = new WebSocketClientConnection(webBaseUrl, input.getWebSocketMessageHeader().getWebSocketMessageHeaderFixed());
        webSocketClientConnection.open(new ExecuteOperationMessageListener(webSocketMessages));
        webSocketClientConnection.send(input);

        ExecuteOperationMessageListener.ExecuteOperationMessage outputMessage;
        try {
            final AtomicInteger counter = new AtomicInteger();
            final Boolean isOperationSuccessful = Awaiter.awaitUntil(webSocketMessages, executeOperationMessages -> {
                counter.getAndIncrement();
                final ExecuteOperationMessageListener.ExecuteOperationMessage message = executeOperationMessages.peek();
                if (runEveryIntervalWhileWaitingForOperationResult != null && counter.get() == 10) {
                    counter.set(0);
                    runEveryIntervalWhileWaitingForOperationResult.run();
                }
                return message != null;
            }, getTimeOutDuration(), getIntervalDuration());

            if (isOperationSuccessful) {
                outputMessage = webSocketMessages.take();
            } else {
                throw new RuntimeException("The operation couldn't generate result in allotted 14 minutes. Consider breaking the task into multiple sub tasks");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            webSocketClientConnection.close();
        }

        switch(outputMessage.getExecuteOperationMessageType()) {
            case SUCCESS:
                final ExecuteOperationMessageListener.ExecuteOperationSuccessMessage successMessage = (ExecuteOperationMessageListener.ExecuteOperationSuccessMessage) outputMessage;
                return SerDeHelper.readValue(successMessage.getMessage(), oClass);

            case CLOSE:
                final ExecuteOperationMessageListener.ExecuteOperationCloseMessage closeMessage = (ExecuteOperationMessageListener.ExecuteOperationCloseMessage) outputMessage;
                final String inputMessage = input.toDebugLogString();
                final String errorMessage = String.format("The websocket closed unexpectedly with code %d and reason %s while executing a web socket operation", closeMessage.getCode(), closeMessage.getReason());
                logger.error(String.format("%s with input %s", errorMessage, inputMessage));
                throw new ValidationException(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, errorMessage));

            case ERROR:
                final ExecuteOperationMessageListener.ExecuteOperationErrorMessage wsErrorMessage = (ExecuteOperationMessageListener.ExecuteOperationErrorMessage) outputMessage;
                final String errorInputMessage = input.toDebugLogString();
                final String errorText = "An error occurred while processing the websocket operation";
                logger.error(String.format("%s with input %s", errorText, errorInputMessage));
                throw new RuntimeException(errorText, wsErrorMessage.getError());

            default:
                throw new IllegalStateException(String.format("The enum %s not supported yet", outputMessage.getExecuteOperationMessageType()));
        }
    }

    /**
     * The configured number is divided by 10 and used as seconds, so the default of 30 gives a
     * 3-second polling interval.
     */
    private static Duration getIntervalDuration() {
        final long intervalDurationInSeconds = ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.ws.intervalDurationInMinutes", 30);
        return Duration.of(intervalDurationInSeconds / 10, ChronoUnit.SECONDS);
    }

    private static Duration getTimeOutDuration() {
        // The default is 14 minutes expressed as 840 seconds, and the configured value is read as
        // a count of seconds.
        final long timeOutDurationInSeconds = ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.ws.timeOutDuration", Duration.of(14, ChronoUnit.MINUTES).toSeconds());
        return Duration.of(timeOutDurationInSeconds, ChronoUnit.SECONDS);
    }

    /**
     * completed builds its debug line only when debug logging is on; failed always logs at error
     * level with the throwable.
     */
    private InvocationCallback<Response> getResponseInvocationCallback(String url) {
        return new InvocationCallback<Response>() {
            @Override
            public void completed(Response response) {
                if (logger.isDebugEnabled()) {
                    String successMessage = String.format("Url %s invoked successfully. The return status code is %s", url, response.getStatus());
                    logger.debug(successMessage);
                }
            }

            @Override
            public void failed(Throwable throwable) {
                String failureMessage = String.format("Url %s post invocation failed.", url);
                logger.error(failureMessage, throwable);
            }
        };
    }

    /**
     * GET that reads the body into a GenericType, using the same retry, log and rethrow handling
     * as the POST calls.
     */
    public <I, O> CustomHttpResponse<O> getGenericUrl(String url, GenericType<O> genericType, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams){
        try {
            Invocation.Builder builder = getBuilder(url, templateValues, queryParams);

            final HttpResponse<O> httpResponse = WebClientExponentialBackOff.execute(url, "get", () -> {
                final Response response = builder.get();
                return new HttpResponse<>(response, genericType);
            });
            return httpResponse;
        } catch (Throwable throwable) {
            logWebClientError(url, templateValues, queryParams, throwable);
            throw throwable;
        }
    }

    public <I, O> CustomHttpResponse<O> getGenericUrl(final String url, final GenericType<O> genericType) {
        return getGenericUrl(url, genericType, null, null);
    }

    /**
     * GET that reads the body into a Class, with back-off retries and resolved-URL logging on
     * failure.
     */
    public <I, O> CustomHttpResponse<O> getUrl(final String url, final Class<O> oClass, final Map<String, Object> templateValues, final MultivaluedMap<String, String> queryParams) {
        try {
            final Invocation.Builder builder = getBuilder(url, templateValues, queryParams);

            final HttpResponse<O> httpResponse = WebClientExponentialBackOff.execute(url, "get", () -> {
                final Response response = builder.get();
                return new HttpResponse<>(response, oClass);
            });
            return httpResponse;
        } catch (Throwable throwable) {
            logWebClientError(url, templateValues, queryParams, throwable);
            throw throwable;
        }
    }

    public <I, O> CustomHttpResponse<O> getUrl(final String url, final Class<O> oClass,  final MultivaluedMap<String, String> queryParams) {
        return getUrl(url, oClass, null, queryParams);
    }

    public <I, O> CustomHttpResponse<O> getUrl(final String url, final Class<O> oClass) {
        return getUrl(url, oClass, null, null);
    }

    /**
     * Calls isalive once with no retries and reports the result as a Config instead of throwing.
     */
    public Config ping() {
        String url = "isalive";
        Invocation.Builder builder = getBuilder(url, null, null);
        Config pingStatusConfig = ConfigFactory.empty();
        Response response;

        try {
            response = builder.get();
        } catch (Exception ex) {
            logger.error("Ping resulted in a exception. Url: " + webBaseUrl.getBaseUrl() + "/" + url, ex);
            pingStatusConfig = pingStatusConfig.withValue("server-status", ConfigValueFactory.fromAnyRef("down"));
            pingStatusConfig = pingStatusConfig.withValue("server-exception", ConfigValueFactory.fromAnyRef(ex.getMessage()));
            return pingStatusConfig;
        }

        pingStatusConfig = pingStatusConfig.withValue("server-status", ConfigValueFactory.fromAnyRef("up"));
        pingStatusConfig = pingStatusConfig.withValue("http-status-code", ConfigValueFactory.fromAnyRef(response.getStatus()));
        // With no body, the result holds only server-status up and the HTTP status code.
        if (!response.hasEntity()) {
            return pingStatusConfig;
        }
        String pingStatus = response.readEntity(String.class);
        if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
            // On a 2xx reply the body is parsed as Config text and used only as a fallback, so its
            // own server-status or http-status-code keys cannot override the ones set above.
            Config isAliveConfig = ConfigFactory.parseString(pingStatus);
            pingStatusConfig = pingStatusConfig.withFallback(isAliveConfig);
        } else {
            // On a non-2xx reply the body is kept as a plain string and not parsed.
            pingStatusConfig = pingStatusConfig.withValue("http-response-string", ConfigValueFactory.fromAnyRef(pingStatus));
        }
        return pingStatusConfig;
    }

    @Override
    public void close() {
        ;
    }

    /**
     * Builds a one-entry template map, e.g. ("id", 5) gives {id=5} for resolving {id} in the path.
     */
    protected Map<String, Object> getSinglePathParam(String pathParam, Object value) {
        return PathTemplateBuilder.newBuilder()
                .withTemplateValue(pathParam, value)
                .getTemplateValues();
    }

//    TODO: Add Proper validation and construction of url to all these getSingleQueryParam methods

    public MultivaluedMap<String, String> getSingleQueryParam(String queryParam, long queryParamValue) {
        // The long is turned into text, e.g. 42 becomes "42".
        return getSingleQueryParam(queryParam, String.valueOf(queryParamValue));
    }

    public MultivaluedMap<String, String> getSingleQueryParam(String queryParam, String queryParamValue) {
        return QueryParamBuilder.newBuilder()
                .withParam(queryParam, queryParamValue)
                .getQueryParams();
    }

    /**
     * String.valueOf turns a null Boolean into the text "null", and true into "true".
     */
    public MultivaluedMap<String, String> getSingleQueryParam(String queryParam, Boolean queryParamValue) {
        return getSingleQueryParam(queryParam, String.valueOf(queryParamValue));
    }

    /**
     * Collects path template values in a HashMap; a repeated key keeps the last value.
     */
    public static class PathTemplateBuilder {

        private Map<String, Object> templateValues;

        public PathTemplateBuilder() {
            this.templateValues = new HashMap<>();
        }

        public static PathTemplateBuilder newBuilder() {
            return new PathTemplateBuilder();
        }

        public PathTemplateBuilder withTemplateValue(String key, Object templateValue) {
            this.templateValues.put(key, templateValue);
            return this;
        }

        /**
         * Returns the builder's own map, so later withTemplateValue calls also change a map that
         * was already handed out.
         */
        public Map<String, Object> getTemplateValues() {
            return this.templateValues;
        }

    }

    /**
     * Collects query parameters for getWebTarget, which sends every value a key holds.
     */
    public static class QueryParamBuilder {

        private MultivaluedMap<String, String> queryParams;

        public QueryParamBuilder() {
            this.queryParams = new MultivaluedHashMap<>();
        }

        public static QueryParamBuilder newBuilder() {
            return new QueryParamBuilder();
        }

        public QueryParamBuilder withParam(String key, String value) {
            // putSingle replaces any values already stored under the key, so
            // withParam("a","1").withParam("a","2") keeps only a=2.
            this.queryParams.putSingle(key, value);
            return this;
        }

        public QueryParamBuilder withParam(String key, long value) {
            return withParam(key, String.valueOf(value));
        }

        public QueryParamBuilder withParam(String key, Boolean value) {
            return withParam(key, String.valueOf(value));
        }

        public MultivaluedMap<String, String> getQueryParams() {
            return this.queryParams;
        }

        public String getAsUrlPart() {
            return getAsUrlPart(this.queryParams);
        }

        /**
         * Flattens every key and value pair into key=value joined by &, with no URL encoding, e.g.
         * {a:[1,2]} gives "a=1&a=2"; the order between different keys follows the map's iteration.
         */
        public static String getAsUrlPart(final MultivaluedMap<String, String> queryParams) {
            String queryParamsAsUrlPart = queryParams.entrySet()
                    .stream()
                    .flatMap(stringListEntry -> {
                        return stringListEntry.getValue().stream().map(value -> Pair.of(stringListEntry.getKey(), value));
                    })
                    .map(stringListPair -> stringListPair.getKey() + "=" + stringListPair.getValue())
                    .collect(Collectors.joining("&"));
            return queryParamsAsUrlPart;
        }

    }

    /**
     * Sends the DELETE once, without back-off or failure logging, and wraps whatever response
     * comes back.
     */
    public <I, O> HttpResponse<O> deleteUrl(String url, Class<O> oClass, Map<String, Object> templateValues, MultivaluedMap<String, String> queryParams) {
        Invocation.Builder builder = getBuilder(url, templateValues, queryParams);
        Response response = builder.delete();
        return new HttpResponse<O>(response, oClass);
    }
}
