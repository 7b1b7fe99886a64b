/*
 * Central entry point for sending and routing WebSocket messages. Outgoing messages get a header
 * built from the registry's fixed header and the current principal's state. They are then sent on
 * whichever connection the router maps them to. If none is open, a new client connection is
 * opened, added to the connection store and recorded in the persisted store before the send is
 * tried again. Incoming messages are routed the same way, and failures are reported back as error
 * messages on the sender's own connection. The listen methods register handlers on the message
 * registry.
 */
package com.tellario.websocket;

import com.tellario.core.model.CoreErrorCodes;
import com.tellario.core.model.ValidationError;
import com.tellario.core.model.ValidationErrorRetriever;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.BasePrincipalHelper;
import com.tellario.core.model.ws.messaging.Models;
import com.google.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class WebSocketConnectionSingleton {
    /**
     * Records which connection id serves a message header. open creates an entry only after the
     * connection store has assigned the id.
     */
    public interface WebSocketConnectionPersistedStore
            <U extends Models.BaseWebSocketConnectionPersisted> {
        public <T extends Models.WebSocketMessageBody> U createWSPersistedForNewWSConnection(Models.WebSocketMessageHeader webSocketMessageHeader) ;

        public void removeWSPersistedForExistingWSConnection(Models.WebSocketMessageHeader webSocketMessageHeader) ;

        public void clear();
    }

    /**
     * Maps a message to the persisted record of the connection it must go to; null means no route.
     */
    public interface WebSocketMessageRouter {
        public <T extends Models.WebSocketMessageBody> Models.BaseWebSocketConnectionPersisted
            getWSConnectionMessageMustBeSentTo(Models.WebSocketMessage<T> webSocketMessage);
    }

    private final WebSocketConnectionSingleton.WebSocketConnectionPersistedStore webSocketConnectionPersistedStore ;
    private final WebSocketConnectionStore webSocketConnectionStore ;
    private final WebSocketMessageRegistry webSocketMessageRegistry ;
    private final WebSocketMessageRouter webSocketMessageRouter ;
    private final WebSocketMessageListenerRouter webSocketMessageListenerRouter ;
    private final ValidationErrorRetriever validationErrorRetriever ;

    @Inject
    public WebSocketConnectionSingleton(WebSocketConnectionSingleton.WebSocketConnectionPersistedStore webSocketConnectionPersistedStore,
                                        WebSocketConnectionStore webSocketConnectionStore, WebSocketMessageRegistry webSocketMessageRegistry,
                                        WebSocketMessageRouter webSocketMessageRouter,
                                        WebSocketMessageListenerRouter webSocketMessageListenerRouter,
                                        ValidationErrorRetriever validationErrorRetriever) {
        this.webSocketConnectionPersistedStore = webSocketConnectionPersistedStore ;
        this.webSocketConnectionStore = webSocketConnectionStore ;
        this.webSocketMessageRegistry = webSocketMessageRegistry ;
        this.webSocketMessageRouter = webSocketMessageRouter ;
        this.webSocketMessageListenerRouter = webSocketMessageListenerRouter ;
        this.validationErrorRetriever = validationErrorRetriever ;
    }


    /**
     * Uses the current principal's WebBaseUrl both for the header and for any connection that has
     * to be opened.
     */
    public <T extends Models.WebSocketMessageBody>
    void send(T messageBody) {
        WebBaseUrl webBaseUrl = BasePrincipal.getCurrent().getWebBaseUrl();
        send(webBaseUrl, messageBody);
    }

    public <T extends Models.WebSocketMessageBody> void send(WebBaseUrl webBaseUrl, T messageBody) {
        Models.WebSocketMessage<T> webSocketMessage = getWebSocketMessage(webBaseUrl, messageBody);
        send(webBaseUrl, webSocketMessage);
    }

    // Sends on an existing open connection, otherwise opens a new client connection and retries
    public <T extends Models.WebSocketMessageBody> void send(WebBaseUrl webBaseUrl, Models.WebSocketMessage<T> webSocketMessage) {

        // The operations key is set before the first lookup, so it is present whichever send path
        // runs.
        webSocketMessage.getWebSocketMessageHeader().
                setOperationsKey(BasePrincipalHelper.getCurrentWSMessageOperationsKey());
        // Double-checked send. A lock-free attempt runs first, then a second attempt under this
        // instance's monitor. A thread that waited on the lock therefore reuses a connection
        // another thread has just opened, instead of opening its own.
        boolean isOpenConnectionFoundAndMessageSent =  locateConnectionAndSend(webSocketMessage);
        if (isOpenConnectionFoundAndMessageSent)
            return;
        synchronized (this) {
            if (locateConnectionAndSend(webSocketMessage))
                return;
            // open writes the new connection id into the header and registers the connection in
            // both stores, so the next lookup can find it. The assert checks this only when
            // assertions are enabled.
            open(webBaseUrl, webSocketMessage.getWebSocketMessageHeader());
            boolean isSuccess = locateConnectionAndSend(webSocketMessage);
            assert isSuccess;
        }
    }

    public <T extends Models.WebSocketMessageBody> Models.WebSocketMessage<T> getWebSocketMessage(WebBaseUrl webBaseUrl, T messageBody) {
        Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed webSocketMessageHeaderFixed =  webSocketMessageRegistry.getFixedHeaderForMessage(messageBody) ;
        // The connection id starts empty; open fills it in when a new connection is needed.
        Models.WebSocketMessageHeader webSocketMessageHeader = new Models.WebSocketMessageHeader("", webBaseUrl,
                BasePrincipalHelper.getCurrentWSMessageClientConnectionId(),
                webSocketMessageHeaderFixed) ;
        return new Models.WebSocketMessage<T>(webSocketMessageHeader, messageBody) ;
    }

    /**
     * Returns false, sending nothing, when there is no route or the connection is not open; true
     * means the message was handed to the connection.
     */
    private <T extends Models.WebSocketMessageBody> boolean locateConnectionAndSend(Models.WebSocketMessage<T> webSocketMessage) {
        WebSocketConnection webSocketConnection = locateConnection(webSocketMessage);
        if(webSocketConnection == null)
            return false ;
        if (!webSocketConnection.isOpen())
            return false ;
        webSocketConnection.send(webSocketMessage);
        return true;
    }

    public <T extends Models.WebSocketMessageBody> WebSocketConnection
    locateConnection(Models.WebSocketMessage<T> webSocketMessage) {
        Models.BaseWebSocketConnectionPersisted webSocketConnectionPersisted =
                webSocketMessageRouter.getWSConnectionMessageMustBeSentTo(webSocketMessage);
        if(webSocketConnectionPersisted == null)
            return null ;
        WebSocketConnection webSocketConnection =
                webSocketConnectionStore.getWebSocketConnectionByConnectionId(webSocketConnectionPersisted.getConnectionId());
        return webSocketConnection ;
    }

    /**
     * The connection is opened first, then added to the store to obtain its id. That id is written
     * into the header before the persisted record is created, because the in-memory store builds
     * its record from the header's connection id.
     */
    public void open(WebBaseUrl webBaseUrl, Models.WebSocketMessageHeader webSocketMessageHeader) {
        WebSocketConnection webSocketClientConnection = new WebSocketClientConnection(webBaseUrl,
                webSocketMessageHeader.getWebSocketMessageHeaderFixed());
        webSocketClientConnection.open(webSocketMessageListenerRouter);
        String connectionId = webSocketConnectionStore.addWebSocketConnection(webSocketClientConnection);
        webSocketMessageHeader.setConnectionId(connectionId);
        webSocketConnectionPersistedStore.createWSPersistedForNewWSConnection(webSocketMessageHeader);
    }

    /**
     * Forwards an incoming message to the connection the router picks. Until the send, the
     * header's connection id names the sender and is used for error replies. It is overwritten
     * with the target id only just before sending. No route gives WS_CONNECTION_ROUTE_NOT_FOUND.
     */
    public void routeMessage(Models.WebSocketMessage webSocketMessage) {

        Models.BaseWebSocketConnectionPersisted baseWebSocketConnectionPersisted =
                webSocketMessageRouter.getWSConnectionMessageMustBeSentTo(webSocketMessage);

        if(baseWebSocketConnectionPersisted == null)
        {
            sendErrorOnSelfConnection(webSocketMessage, CoreErrorCodes.WS_CONNECTION_ROUTE_NOT_FOUND);
            return ;
        }

        WebSocketConnection webSocketConnection = webSocketConnectionStore.
                getWebSocketConnectionByConnectionId(baseWebSocketConnectionPersisted.getConnectionId());

        // A missing or closed target sends WS_CONNECTION_TO_ROUTE_IS_CLOSED back to the sender
        // instead.
        if(webSocketConnection == null || !webSocketConnection.isOpen()) {
            sendErrorOnSelfConnection(webSocketMessage, CoreErrorCodes.WS_CONNECTION_TO_ROUTE_IS_CLOSED);
            return ;
        }

        webSocketMessage.getWebSocketMessageHeader().setConnectionId(baseWebSocketConnectionPersisted.getConnectionId());
        webSocketConnection.send(webSocketMessage);
    }

    public void routeMessage() {
        Models.WebSocketMessage<Models.WebSocketMessageBody> webSocketMessage = BasePrincipalHelper.getCurrentWSMessage();
        // The access token is reset from the current principal's WebBaseUrl. Routers such as the
        // in-memory store key connections by this token, so routing follows the caller's identity.
        webSocketMessage.getWebSocketMessageHeader().setAccessToken(BasePrincipal.getCurrent().getWebBaseUrl().getJWTToken());
        routeMessage(webSocketMessage);
    }


    public void sendErrorOnSelfConnection(Models.WebSocketMessage webSocketMessage, long errorCode) {
        // Turns the error code into a ValidationError through the injected retriever before
        // replying.
        ValidationError validationError =  this.validationErrorRetriever.getValidationError(errorCode) ;
        sendErrorOnSelfConnection(webSocketMessage, validationError);
    }


    /**
     * Replies on the connection named in the message header, and sends nothing if the store
     * returns null. A blank id is checked only by the assert. A store extending
     * BaseWSConnectionStore throws IllegalArgumentException for it instead.
     */
    public void  sendErrorOnSelfConnection(Models.WebSocketMessage webSocketMessage, ValidationError validationError) {
        String selfConnectionId = webSocketMessage.getWebSocketMessageHeader().getConnectionId() ;
        assert !StringUtils.isBlank(selfConnectionId) ;
        WebSocketConnection webSocketConnection =  webSocketConnectionStore.
                getWebSocketConnectionByConnectionId(selfConnectionId) ;
        if (webSocketConnection == null)
            return ;
        webSocketConnection.send(Models.WebSocketErrorMessage.getInstance(
                webSocketMessage.getWebSocketMessageHeader(), validationError));
    }

    /**
     * Registers a listener class for one message body type with the same registry that supplies
     * fixed headers in getWebSocketMessage.
     */
    public <T extends Models.WebSocketMessageBody> void listen(Class<T> clazz, Class<? extends WebSocketMessageListener<T>> webSocketMessageListenerClazz) {
        this.webSocketMessageRegistry.registerMessageListener(clazz, webSocketMessageListenerClazz);
    }

    public void listen(WebSocketOnCloseListener webSocketOnCloseListener) {
        this.webSocketMessageRegistry.registerOnCloseListener(webSocketOnCloseListener);
    }

    public void listen(Class<? extends WebSocketOnCloseListener> webSocketOnCloseListenerClazz) {
        this.webSocketMessageRegistry.registerOnCloseListener(webSocketOnCloseListenerClazz);
    }

    /**
     * Empties the live connection store first, then clears the persisted records.
     */
    public void closeAllConnectionsAndRemoveFromStore() {
        this.webSocketConnectionStore.closeAllConnectionsAndRemove();
        this.webSocketConnectionPersistedStore.clear();
    }


}
