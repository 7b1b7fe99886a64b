/*
 * Models a WebSocket message as a header plus a typed body, shaped for JSON through Jackson. The
 * header holds per-connection values and hands message type, connection path and base URL to a
 * WebSocketMessageHeaderFixed object. From those it builds the message, connect and disconnect
 * paths, and a connect query string that fromConnectParameterMap reads back. Bodies carry query
 * parameters and validation errors that raise an errored flag; error, ping, HTTP-upgrade and
 * ping-pong bodies extend them. A static registry maps body classes to shared fixed headers, and
 * ChunkType numbers the states of chunked bodies.
 */
package com.tellario.core.model.ws.messaging;

import com.tellario.core.model.BaseCoreEntity;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.ValidationError;
import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.core.model.WebBaseUrl;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Models {

    public interface BaseWebSocketConnectionPersisted extends BaseCoreEntity {
        /**
         * Value that NullWSConnectionPersisted always returns as its connection id.
         */
        String NULL_CONNECTION_ID = "-1";

        String getConnectionId();
        void setConnectionId(String connectionId);
    }

    /**
     * Fixed-id implementation: getConnectionId returns NULL_CONNECTION_ID and setConnectionId
     * always throws IllegalStateException, so its id can never change.
     */
    public static class NullWSConnectionPersisted implements BaseWebSocketConnectionPersisted {

        @Override
        public String getConnectionId() {
            return NULL_CONNECTION_ID;
        }

        @Override
        public void setConnectionId(String connectionId) {
            throw new IllegalStateException("");
        }
    }

    public static class WebSocketMessageHeader {
        /**
         * The *_KEY constants are the parameter names used both by getConnectQueryString and by
         * fromConnectParameterMap, so the writer and the reader always agree on them.
         */
        private static final String WS_BASE_URL_KEY = "wsBaseUrl";
        private static final String ACCESS_TOKEN_KEY = "accessToken";

        private static final String CONNECTION_PATH_KEY = "connectionPath";
        private static final String MESSAGE_TYPE_KEY = "messageType";

        private static final String APP_BASE_PATH_KEY = "appBasePath";
        private static final String SESSION_STRING_KEY = "sessionString";

        private static final String CLIENT_CONNECTION_ID_KEY = "clientConnectionId";

        private String connectionId;
        private String accessToken;
        private String appBasePath;
        private String sessionString;
        /**
         * A plain property only: neither constructor sets it, and it is not part of the connect
         * query string.
         */
        private String operationsKey;
        private String clientConnectionId;
        /**
         * Created eagerly so the delegating getters work after the no-argument constructor, which
         * JSON deserialization uses; the six-argument constructor replaces it with the given
         * object, and a null there makes those getters throw NullPointerException.
         */
        private WebSocketMessageHeaderFixed webSocketMessageHeaderFixed = new WebSocketMessageHeaderFixed();


        public WebSocketMessageHeader() {
        }

        public WebSocketMessageHeader(String connectionId, WebBaseUrl webBaseUrl, String clientConnectionId, WebSocketMessageHeaderFixed webSocketMessageHeaderFixed) {
            // Token, base path and session string are read from the WebBaseUrl once, at
            // construction; later changes to it are not seen by this header.
            this(connectionId, webBaseUrl.getJWTToken(), webBaseUrl.getBasePath(), webBaseUrl.getSessionString(), clientConnectionId, webSocketMessageHeaderFixed);
        }

        public WebSocketMessageHeader(String connectionId, String accessToken, String appBasePath, String sessionString, String clientConnectionId, WebSocketMessageHeaderFixed webSocketMessageHeaderFixed) {
            this.appBasePath = appBasePath;
            this.sessionString = sessionString;
            // Stored by reference, not copied: the setters for message type, path and base URL
            // write into this object, so every header sharing it, including registry instances,
            // sees the change.
            this.webSocketMessageHeaderFixed = webSocketMessageHeaderFixed;
            this.connectionId = connectionId;
            // A null client connection id becomes the empty string, so the connect query string
            // writes clientConnectionId= rather than the text null.
            this.clientConnectionId = clientConnectionId != null ? clientConnectionId : "";
            this.accessToken = accessToken;
        }


        /**
         * Ignored by Jackson so the fixed object is not nested in the JSON; its three values are
         * serialized as flat properties through getMessageType, getConnectionPath and
         * getWsBaseUrl, and restored through their setters.
         */
        @JsonIgnore
        public WebSocketMessageHeaderFixed getWebSocketMessageHeaderFixed() {
            return webSocketMessageHeaderFixed;
        }

        @JsonIgnore
        public void setWebSocketMessageHeaderFixed(WebSocketMessageHeaderFixed webSocketMessageHeaderFixed) {
            this.webSocketMessageHeaderFixed = webSocketMessageHeaderFixed;
        }

        public String getConnectionId() {
            return connectionId;
        }

        public void setConnectionId(String connectionId) {
            this.connectionId = connectionId;
        }

        public String getMessageType() {
            return this.webSocketMessageHeaderFixed.getMessageType();
        }

        public void setMessageType(String messageType) {
            this.webSocketMessageHeaderFixed.setMessageType(messageType);
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getConnectionPath() {
            return webSocketMessageHeaderFixed.getConnectionPath();
        }

        public void setConnectionPath(String connectionPath) {
            this.webSocketMessageHeaderFixed.setConnectionPath(connectionPath);
        }

        public String getWsBaseUrl() {
            return this.webSocketMessageHeaderFixed.getWsBaseUrl();
        }

        public void setWsBaseUrl(String wsBaseUrl) {
            this.webSocketMessageHeaderFixed.setWsBaseUrl(wsBaseUrl);
        }

        /**
         * Concatenates base URL, "/message", connection path and message type with no separator
         * added; with the ping fixed header ("/ws-alive", "/any", "/isalive") this gives
         * "/isalive/message/any/ws-alive". Null parts appear as the text null.
         */
        @JsonIgnore
        public String getAppMessageResourcePath() {
            String connectionPath = getConnectionPath();
            String messageType = getMessageType();
            String wsBaseUrl = getWsBaseUrl();
            return wsBaseUrl + "/message" + connectionPath + messageType;
        }

        /**
         * Same join without the message type: the ping fixed header gives "/isalive/connect/any".
         */
        @JsonIgnore
        public String getAppConnectResourcePath() {
            return this.getWsBaseUrl() + "/connect" + this.getConnectionPath();
        }

        /**
         * The ping fixed header gives "/isalive/disconnect/any".
         */
        @JsonIgnore
        public String getAppDisconnectResourcePath() {
            return this.getWsBaseUrl() + "/disconnect" + this.getConnectionPath();
        }

        /**
         * Values go into the query string without URL encoding, and null values appear as the text
         * "null". The client connection id is written too, so fromConnectParameterMap can read it.
         */
        @JsonIgnore
        public String getConnectQueryString() {
            // Seven key=value pairs joined by &, in the order of the format arguments; for the
            // ping header the first pair is wsBaseUrl=/isalive.
            String connectQueryStringTemplate = "%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s";
            String connectQueryString = String.format(connectQueryStringTemplate,
                                                      WS_BASE_URL_KEY, this.getWsBaseUrl(),
                                                      ACCESS_TOKEN_KEY, this.getAccessToken(),
                                                      CONNECTION_PATH_KEY, this.getConnectionPath(),
                                                      MESSAGE_TYPE_KEY, this.getMessageType(),
                                                      APP_BASE_PATH_KEY, this.getAppBasePath(),
                                                      SESSION_STRING_KEY, this.getSessionString(),
                                                      CLIENT_CONNECTION_ID_KEY, this.getClientConnectionId());
            return connectQueryString;
        }

        /**
         * Rebuilds a header from the parsed connect parameters plus the given connection id. Any
         * key missing from the map yields null for that value, except clientConnectionId, which
         * the constructor turns into the empty string. A fresh fixed-header object is built, so
         * the result shares no state with the registry.
         */
        @JsonIgnore
        public static WebSocketMessageHeader fromConnectParameterMap(String connectionId, Map<String, List<String>> connectParameterMap) {
            String wsBaseUrl = getValueFromMapIfExists(connectParameterMap, WS_BASE_URL_KEY);
            String accessToken = getValueFromMapIfExists(connectParameterMap, ACCESS_TOKEN_KEY);
            String connectionPath = getValueFromMapIfExists(connectParameterMap, CONNECTION_PATH_KEY);
            String messageType = getValueFromMapIfExists(connectParameterMap, MESSAGE_TYPE_KEY);

            String appBasePath = getValueFromMapIfExists(connectParameterMap, APP_BASE_PATH_KEY);
            String sessionString = getValueFromMapIfExists(connectParameterMap, SESSION_STRING_KEY);

            String clientConnectionId = getValueFromMapIfExists(connectParameterMap, CLIENT_CONNECTION_ID_KEY);

            // The fixed-header arguments are in the order message type, connection path, base URL.
            WebSocketMessageHeader webSocketMessageHeader = new WebSocketMessageHeader(connectionId, accessToken, appBasePath, sessionString, clientConnectionId, new WebSocketMessageHeaderFixed(messageType, connectionPath, wsBaseUrl));
            return webSocketMessageHeader;
        }

        /**
         * Returns the first value for the key, or null when the key is absent. The size check runs
         * only with assertions enabled (-ea); otherwise extra values are ignored, and an empty
         * list makes get(0) throw IndexOutOfBoundsException.
         */
        private static String getValueFromMapIfExists(Map<String, List<String>> connectParameterMap, String key) {
            if (!connectParameterMap.containsKey(key)) {
                return null;
            }
            assert (connectParameterMap.get(key).size() == 1);
            return connectParameterMap.get(key).get(0);
        }

        public String getAppBasePath() {
            return appBasePath;
        }

        public void setAppBasePath(String appBasePath) {
            this.appBasePath = appBasePath;
        }

        public String getSessionString() {
            return sessionString;
        }

        public void setSessionString(String sessionString) {
            this.sessionString = sessionString;
        }

        public String getOperationsKey() {
            return operationsKey;
        }

        public void setOperationsKey(String operationsKey) {
            this.operationsKey = operationsKey;
        }

        public String getClientConnectionId() {
            return clientConnectionId;
        }

        public void setClientConnectionId(String clientConnectionId) {
            this.clientConnectionId = clientConnectionId;
        }

        /**
         * Holds the message type, connection path and base URL that the enclosing header builds
         * its paths from; the registry keeps one shared instance per body class.
         */
        public static class WebSocketMessageHeaderFixed {
            public static final String DEFAULT_DISCONNECT_CONNECTION_PATH = "unknown";
            private String messageType;
            private String connectionPath;
            private String wsBaseUrl;

            public WebSocketMessageHeaderFixed() {
            }

            public WebSocketMessageHeaderFixed(String messageType, String connectionPath, String wsBaseUrl) {
                this.messageType = messageType;
                this.connectionPath = connectionPath;
                this.wsBaseUrl = wsBaseUrl;
            }

            public String getMessageType() {
                return messageType;
            }

            public void setMessageType(String messageType) {
                this.messageType = messageType;
            }

            public String getConnectionPath() {
                return connectionPath;
            }

            public void setConnectionPath(String connectionPath) {
                this.connectionPath = connectionPath;
            }

            public String getWsBaseUrl() {
                return wsBaseUrl;
            }

            public void setWsBaseUrl(String wsBaseUrl) {
                this.wsBaseUrl = wsBaseUrl;
            }
        }

    }

    /**
     * Concrete subclass that fixes the body type to HttpUpgradedToWebSocketMessageResponse.
     */
    public static class HttpUpgradeWebSocketMessage extends WebSocketMessage<HttpUpgradedToWebSocketMessageResponse> {

    }

    /**
     * Unknown JSON properties are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WebSocketMessage<T extends WebSocketMessageBody> {
        private WebSocketMessageHeader webSocketMessageHeader;
        /**
         * On the raw WebSocketMessage class the body type is erased, so Jackson needs a concrete
         * subclass such as PingWSMessage or WebSocketErrorMessage to build the right body class.
         */
        private T webSocketMessageBody;

        public WebSocketMessage() {
        }

        public WebSocketMessage(WebSocketMessageHeader webSocketMessageHeader, T webSocketMessageBody) {
            this.webSocketMessageHeader = webSocketMessageHeader;
            this.webSocketMessageBody = webSocketMessageBody;
        }

        public WebSocketMessageHeader getWebSocketMessageHeader() {
            return webSocketMessageHeader;
        }

        public void setWebSocketMessageHeader(WebSocketMessageHeader webSocketMessageHeader) {
            this.webSocketMessageHeader = webSocketMessageHeader;
        }

        public T getWebSocketMessageBody() {
            return webSocketMessageBody;
        }

        public void setWebSocketMessageBody(T webSocketMessageBody) {
            this.webSocketMessageBody = webSocketMessageBody;
        }

        /**
         * This blanks the access token on the message itself while it is written, and puts the
         * token back afterwards.
         */
        public String toDebugLogString() {
            WebSocketMessageHeader header = this.getWebSocketMessageHeader();
            if (header != null) {
                String accessToken = header.getAccessToken();
                header.setAccessToken("");
                // The finally block restores the token even when serialization throws; during the
                // call, any other reader of this header sees an empty token.
                try {
                    return SerDeHelper.writeValueAsString(this);
                } finally {
                    header.setAccessToken(accessToken);
                }
            }
            // Without a header there is no token to hide, so the message is written as it is.
            return SerDeHelper.writeValueAsString(this);
        }
    }

    /**
     * Message whose body is a PingMessageBody; the registry maps that body to
     * PING_MESSAGE_FIXED_HEADER.
     */
    public static class PingWSMessage extends WebSocketMessage<PingMessageBody> {
        public PingWSMessage() {
        }

        public PingWSMessage(WebSocketMessageHeader webSocketMessageHeader, PingMessageBody webSocketMessageBody) {
            super(webSocketMessageHeader, webSocketMessageBody);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WebSocketMessageBody {

        public static final String CURRENT_WS_MESSAGE_CONNECTION_ID = "spark.core.current_ws_message_connection_id";
        public static final String CURRENT_WS_MESSAGE_PRINCIPAL_KEY = "spark.core.current_ws_message";
        public static final String CURRENT_WS_FILTERS_KEY = "spark.core.current_ws_message_filters";
        public static final String CURRENT_WS_PERSISTED_FILTERS_KEY = "spark.core.current_ws_message_persisted_filters";
        public static final String CURRENT_FILTER_RESOLUTION_KEY = "spark.core.current_filter_resolution_key";

        /**
         * Starts as an empty mutable map, so callers can put into it without a null check unless
         * setQueryParams has set null.
         */
        private Map<String, String> queryParams = new HashMap<>();
        /**
         * Not serialized, since its accessors are ignored by Jackson; it is raised only through
         * setErrors, including when JSON deserialization sets the errors, and nothing in this
         * class lowers it again.
         */
        private boolean isErrored = false;
        private ValidationErrorCollection errors = new ValidationErrorCollection(new ArrayList<>());

        public void setQueryParams(Map<String, String> queryParams) {
            this.queryParams = queryParams;
        }

        public Map<String, String> getQueryParams() {
            return queryParams;
        }

        @JsonIgnore
        public boolean isErrored() {
            return isErrored;
        }

        @JsonIgnore
        private void setErrored(boolean errored) {
            isErrored = errored;
        }

        public ValidationErrorCollection getErrors() {
            return errors;
        }

        /**
         * A null or empty collection is stored but leaves the flag as it was; for example, setting
         * two errors and then an empty collection keeps isErrored true.
         */
        public void setErrors(ValidationErrorCollection errors) {
            if (errors != null) {
                if (errors.getErrors().size() > 0) {
                    setErrored(true);
                }
            }
            this.errors = errors;
        }

        /**
         * Replaces the current error collection with a new one holding the earlier errors and this
         * error.
         */
        @JsonIgnore
        public void addError(ValidationError error) {
            // A null collection or a null inner list counts as no earlier errors; with two earlier
            // errors the new collection holds three, and setErrors raises the errored flag.
            List<ValidationError> validationErrors = new ArrayList<>();
            if (getErrors() != null && getErrors().getErrors() != null) {
                validationErrors.addAll(getErrors().getErrors());
            }
            validationErrors.add(error);
            setErrors(new ValidationErrorCollection(validationErrors));
        }

        @JsonIgnore
        public void addError(long errorCode, String message) {
            ValidationError validationError = new ValidationError(errorCode, message);
            addError(validationError);
        }

    }

    /**
     * Adds no fields; its class alone is the registry key for the ping fixed header.
     */
    public static class PingMessageBody extends WebSocketMessageBody {
    }

    /**
     * Plain data body whose fields are package-private, so code in the same package can set them
     * without setters; the registry maps this class to message type "/perform-upgrade", giving the
     * message path "/http-upgrade/message/http-upgraded-websocket/perform-upgrade".
     */
    public static class HttpUpgradedToWebSocketMessage extends WebSocketMessageBody {

        String httpInput;
        Map<String, String> httpQueryParams;
        String resourceEndPoint;
        Map<String, String> httpAdditionalHeaders;
        String httpMethodType;
        String appBasePath;
        Map<String, Object> templateValues;

        public HttpUpgradedToWebSocketMessage() {
        }

        public HttpUpgradedToWebSocketMessage(String httpInput, Map<String, String> httpQueryParams, String resourceEndPoint, Map<String, String> httpAdditionalHeaders, String httpMethodType, String appBasePath, Map<String, Object> templateValues) {
            this.httpInput = httpInput;
            this.httpQueryParams = httpQueryParams;
            this.resourceEndPoint = resourceEndPoint;
            this.httpAdditionalHeaders = httpAdditionalHeaders;
            this.httpMethodType = httpMethodType;
            this.appBasePath = appBasePath;
            this.templateValues = templateValues;
        }

        public Map<String, Object> getTemplateValues() {
            return templateValues;
        }

        public void setTemplateValues(Map<String, Object> templateValues) {
            this.templateValues = templateValues;
        }

        public String getAppBasePath() {
            return appBasePath;
        }

        public void setAppBasePath(String appBasePath) {
            this.appBasePath = appBasePath;
        }

        public String getHttpInput() {
            return httpInput;
        }

        public void setHttpInput(String httpInput) {
            this.httpInput = httpInput;
        }

        public Map<String, String> getHttpQueryParams() {
            return httpQueryParams;
        }

        public void setHttpQueryParams(Map<String, String> httpQueryParams) {
            this.httpQueryParams = httpQueryParams;
        }

        public String getResourceEndPoint() {
            return resourceEndPoint;
        }

        public void setResourceEndPoint(String resourceEndPoint) {
            this.resourceEndPoint = resourceEndPoint;
        }

        public Map<String, String> getHttpAdditionalHeaders() {
            return httpAdditionalHeaders;
        }

        public void setHttpAdditionalHeaders(Map<String, String> httpAdditionalHeaders) {
            this.httpAdditionalHeaders = httpAdditionalHeaders;
        }

        public String getHttpMethodType() {
            return httpMethodType;
        }

        public void setHttpMethodType(String httpMethodType) {
            this.httpMethodType = httpMethodType;
        }
    }

    /**
     * Pairs output text with a status code; the no-argument constructor leaves the code at 0 and
     * the output null.
     */
    public static class HttpUpgradedToWebSocketMessageResponse extends WebSocketMessageBody {
        String httpResponseOutput;
        int internalHttpStatusCode;

        public HttpUpgradedToWebSocketMessageResponse() {
        }

        public HttpUpgradedToWebSocketMessageResponse(String httpResponseOutput, int internalHttpStatusCode) {
            this.httpResponseOutput = httpResponseOutput;
            this.internalHttpStatusCode = internalHttpStatusCode;
        }

        public int getInternalHttpStatusCode() {
            return internalHttpStatusCode;
        }

        public void setInternalHttpStatusCode(int internalHttpStatusCode) {
            this.internalHttpStatusCode = internalHttpStatusCode;
        }

        public String getHttpResponseOutput() {
            return httpResponseOutput;
        }

        public void setHttpResponseOutput(String httpResponseOutput) {
            this.httpResponseOutput = httpResponseOutput;
        }
    }

    /**
     * Carries only pingUniqueId; PingPongSWLH and PingPongSWLHP extend it without adding fields,
     * so a receiver tells them apart by class alone.
     */
    public static class PingPongAgentWSMessageBody extends WebSocketMessageBody {
        private String pingUniqueId;

        public PingPongAgentWSMessageBody() {
        }

        public PingPongAgentWSMessageBody(String uniqueIdentifier) {
            this.pingUniqueId = uniqueIdentifier;
        }

        public String getPingUniqueId() {
            return pingUniqueId;
        }

        public void setPingUniqueId(String pingUniqueId) {
            this.pingUniqueId = pingUniqueId;
        }
    }

    public static class PingPongSWLH extends PingPongAgentWSMessageBody {
        public PingPongSWLH() {
        }

        public PingPongSWLH(String uniqueIdentifier) {
            super(uniqueIdentifier);
        }
    }

    public static class PingPongSWLHP extends PingPongAgentWSMessageBody {
        public PingPongSWLHP() {
        }

        public PingPongSWLHP(String uniqueIdentifier) {
            super(uniqueIdentifier);
        }
    }


    /**
     * The chunk type crosses JSON as an int: the enum accessors are ignored, and the default
     * methods convert through ChunkType values.
     */
    public interface ChunkedWebSocketMessageBody {
        @JsonIgnore
        ChunkType getChunkType();

        @JsonIgnore
        void setChunkType(ChunkType chunkType);

        /**
         * Throws NullPointerException when no chunk type is set.
         */
        default int getChunkTypeValue() {
            return getChunkType().getValue();
        }

        /**
         * Uses ChunkType.valueOf(int): setChunkTypeValue(3) stores BODY, while a number with no
         * constant, such as 5, stores null.
         */
        default void setChunkTypeValue(int chunkType) {
            setChunkType(ChunkType.valueOf(chunkType));
        }
    }

    /**
     * Numbers, not names, are what getChunkTypeValue writes, so changing a number changes the
     * serialized value.
     */
    public enum ChunkType {
        START(1), EOF(2), BODY(3), ABORT(4);


        /**
         * Raw map from int value to constant, filled once in the static block, which runs after
         * every constant exists; the int keys are boxed to Integer, matching the boxing in
         * valueOf.
         */
        private static Map map = new HashMap<>();

        static {
            for (ChunkType chunkType : ChunkType.values()) {
                map.put(chunkType.value, chunkType);
            }
        }

        int value;

        /**
         * Overloads the built-in valueOf(String); it returns null for a number with no constant
         * instead of throwing.
         */
        public static ChunkType valueOf(int value) {
            return (ChunkType) map.get(value);
        }

        public int getValue() {
            return value;
        }

        ChunkType(int value) {
            this.value = value;
        }
    }

    public static class WebSocketErrorMessage extends WebSocketMessage<WebSocketErrorMessageBody> {

        public WebSocketErrorMessage() {
        }

        public WebSocketErrorMessage(WebSocketMessageHeader webSocketMessageHeader, WebSocketErrorMessageBody webSocketMessageBody) {
            super(webSocketMessageHeader, webSocketMessageBody);
        }

        public static WebSocketErrorMessage getInstance(WebSocketMessageHeader webSocketMessageHeader, long errorCode, String errorMessage) {
            ValidationError validationError = new ValidationError(errorCode, errorMessage);
            return getInstance(webSocketMessageHeader, validationError);
        }

        public static WebSocketErrorMessage getInstance(WebSocketMessageHeader webSocketMessageHeader, ValidationError validationError) {
            WebSocketErrorMessageBody webSocketMessageBody = new WebSocketErrorMessageBody(validationError);
            // Sets the type on the caller's header itself; because setMessageType writes into the
            // header's fixed object, every header sharing that object now reports "/error".
            webSocketMessageHeader.setMessageType("/error");
            WebSocketErrorMessage webSocketErrorMessage = new WebSocketErrorMessage(webSocketMessageHeader, webSocketMessageBody);
            return webSocketErrorMessage;
        }
    }

    public static class WebSocketErrorMessageBody extends WebSocketMessageBody {
        private ValidationError validationError;

        /**
         * Leaves validationError null and the errors empty, for JSON deserialization.
         */
        public WebSocketErrorMessageBody() {
        }

        public WebSocketErrorMessageBody(ValidationError validationError) {
            // addError sets the inherited errors to a one-entry collection and raises the errored
            // flag; the same error is also kept in validationError, so it can be read both ways.
            super.addError(validationError);
            this.validationError = validationError;
        }

        public ValidationError getValidationError() {
            return validationError;
        }

        public void setValidationError(ValidationError validationError) {
            this.validationError = validationError;
        }
    }

    /**
     * @implNote getMessageTypes maps each message body class to the fixed header used for messages of that type
     */
    public interface WebSocketMessageTypeRegistry {
        Map<Class<? extends WebSocketMessageBody>, WebSocketMessageHeader.WebSocketMessageHeaderFixed> getMessageTypes();
    }


    public static class BaseWebSocketMessageTypeRegistry implements WebSocketMessageTypeRegistry {
        /**
         * Static, so every registry instance shares one map, and getMessageTypes hands out the
         * live map: a put through it is seen by all instances and threads.
         */
        private static final ConcurrentMap<Class<? extends WebSocketMessageBody>, WebSocketMessageHeader.WebSocketMessageHeaderFixed> messageTypes = new ConcurrentHashMap<>();
        /**
         * Constructor order is message type, connection path, base URL; headers built on this
         * instance share it, so changes made through them show up here.
         */
        public static final WebSocketMessageHeader.WebSocketMessageHeaderFixed PING_MESSAGE_FIXED_HEADER = new WebSocketMessageHeader.WebSocketMessageHeaderFixed("/ws-alive", "/any", "/isalive");

        static {
            messageTypes.put(WebSocketErrorMessageBody.class, new WebSocketMessageHeader.WebSocketMessageHeaderFixed("/error", "/*", "/*"));
            messageTypes.put(PingMessageBody.class, PING_MESSAGE_FIXED_HEADER);
            messageTypes.put(HttpUpgradedToWebSocketMessage.class, new WebSocketMessageHeader.WebSocketMessageHeaderFixed("/perform-upgrade", "/http-upgraded-websocket", "/http-upgrade"));
        }

        @Override
        public Map<Class<? extends WebSocketMessageBody>, WebSocketMessageHeader.WebSocketMessageHeaderFixed> getMessageTypes() {
            return messageTypes;
        }
    }
}
