/*
 * Receives raw text frames from the websocket client and parses them through the registry into
 * typed messages. Each message goes to a listener built fresh for it, chosen by the exact body
 * class: errored bodies reach the listener's onError, all others reach onMessage. Close and error
 * events go to on-close listeners, which are registered either as instances or as classes that are
 * instantiated anew for each event. Binary frames are rejected.
 */
package com.tellario.websocket;

import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessage;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageBody;
import com.tellario.util.ExceptionUtil;
import com.tellario.wcs.MessageListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSocketMessageListenerRouter implements MessageListener {

    private static final Logger
            logger =
            LogManager.getLogger(WebSocketMessageListenerRouter.class);
    private final WebSocketMessageRegistry webSocketMessageRegistry;

    @Inject
    public WebSocketMessageListenerRouter(WebSocketMessageRegistry webSocketMessageRegistry) {
        this.webSocketMessageRegistry = webSocketMessageRegistry;
    }

    @Override
    public void onOpen() {
        logger.debug("The websocket is opened");
    }

    /**
     * This overload notifies no on-close listeners; only the overload that takes a code and a
     * reason does.
     */
    @Override
    public void onClose() {

    }

    /**
     * Returns a lazy stream: registered instances come first, then listeners built from registered
     * classes. The classes are only instantiated when the stream is consumed, so each close or
     * error event gets new objects.
     */
    private Stream<WebSocketOnCloseListener> getRegisteredOnCloseListeners() {
        List<WebSocketOnCloseListener>
                registeredOnCloseListeners =
                webSocketMessageRegistry.getRegisteredOnCloseListeners();
        // Listeners registered by class get a fresh instance each time
        Stream<? extends WebSocketOnCloseListener>
                registeredOnCloseListenersFromRegisteredClasses =
                webSocketMessageRegistry.getRegisteredOnCloseListenerClasses
                        ().stream().map(
                        onCloseListenerClass -> {
                            try {
                                // Each class needs a public no-argument constructor. A failure is
                                // rethrown unchecked in the middle of the caller's forEach, so
                                // listeners after it are not notified.
                                return onCloseListenerClass
                                        .getConstructor()
                                        .newInstance();
                            } catch (
                                    InstantiationException
                                            | IllegalAccessException
                                            | InvocationTargetException
                                            | NoSuchMethodException
                                            e
                            ) {
                                throw new RuntimeException(e);
                            }
                        }
                );

        return Stream
                .concat(
                        registeredOnCloseListeners.stream(),
                        registeredOnCloseListenersFromRegisteredClasses
                );
    }

    @Override
    public void onClose(
            int code,
            String reason
    ) {
        // MessageFormat formats the int code with the locale's number format, so under an English
        // locale code 1000 appears as "1,000".
        String format =
                MessageFormat.format(
                        "The websocket is closed with code {0} and reason {1}",
                        code,
                        reason
                );
        logger.info(format);
        getRegisteredOnCloseListeners()
                .forEach(
                        webSocketOnCloseListener -> webSocketOnCloseListener
                        .onClose(code, reason)
                );
    }

    @Override
    public void onError(
            Throwable t
    ) {
        logger.error("An error on the websocket: ", t);
        // Errors go to the on-close listeners as well, through their onError method.
        getRegisteredOnCloseListeners()
                .forEach(
                        webSocketOnCloseListener -> webSocketOnCloseListener
                                .onError(t)
                );
    }

    @Override
    public void onMessage(
            String message
    ) {
        logger.debug(message);
        // Gateway-timeout text is not a websocket message, so it is logged and dropped before any
        // parse attempt.
        if (ExceptionUtil.isAPIGatewayTimeout(message)) {
            logger
                    .error(
                            ExceptionUtil.getAPIGatewayTimeoutMessage(message)
                    );
            return;
        }
        WebSocketMessage webSocketMessage;
        try {
            webSocketMessage = parseMessage(message);
        } catch (RuntimeException e) {
            logger.error(
                    "The following message could not be parsed as a websocket message: "
            );
            logger.error(message);
            // The raw text has already been logged; the exception still reaches the websocket
            // client's caller.
            throw e;
        }
        onMessage(webSocketMessage);
    }

    protected void onMessage(
            WebSocketMessage
                    webSocketMessage
    ) {
        WebSocketMessageListener<? extends WebSocketMessageBody>
                webSocketMessageListener =
                getWebSocketMessageListener(
                        webSocketMessage
                );
        // Listener lookup and dispatch are kept as separate overridable steps.
        onMessage(webSocketMessage, webSocketMessageListener);
    }

    protected void onMessage(
            WebSocketMessage
                    webSocketMessage,
            WebSocketMessageListener<? extends WebSocketMessageBody>
                    webSocketMessageListener
    ) {
        // A null listener means nothing is registered for this body class;
        // getWebSocketMessageListener has already logged the message.
        if (webSocketMessageListener == null) {
            return;
        }
        if (webSocketMessage.getWebSocketMessageBody().isErrored()) {
            webSocketMessageListener
                    .onError(webSocketMessage);
        } else {
            webSocketMessageListener.onMessage(webSocketMessage);
        }
    }

    protected WebSocketMessageListener<? extends WebSocketMessageBody> getWebSocketMessageListener(
            WebSocketMessage webSocketMessage
    ) {
        // Lookup uses the exact runtime class of the body as a map key, so a subclass of a
        // registered body class finds no listener.
        Class<? extends WebSocketMessageListener<? extends WebSocketMessageBody>>
                registeredMessageListenerClazz =
                webSocketMessageRegistry
                        .getRegisteredMessageListener(
                                webSocketMessage.getWebSocketMessageBody()
                                        .getClass()
                        );
        if (registeredMessageListenerClazz == null) {
            logger.warn(
                    "There was no listener attached to listen to following message: "
            );
            try {
                logger.warn(
                        SerDeHelper.createObjectMapperV2()
                                .writeValueAsString(
                                        webSocketMessage
                                )
                );
            } catch (JsonProcessingException e) {
                logger.warn(
                        "An exception while trying to log the message",
                        e
                );
            }
            // When serializing the message for the log fails, the failure is only logged and null
            // is still returned.
            return null;
        } else {
            try {
                // A new instance is made for every message, so no listener state carries over
                // between messages; the class needs a public no-argument constructor.
                WebSocketMessageListener<? extends WebSocketMessageBody>
                        webSocketMessageListener =
                        registeredMessageListenerClazz.getConstructor()
                                .newInstance();
                return webSocketMessageListener;
            } catch (
                    InstantiationException
                            | IllegalAccessException
                            | InvocationTargetException
                            | NoSuchMethodException
                            e
            ) {
                throw
                        new RuntimeException(
                                e
                        );
            }
        }
    }

    protected WebSocketMessage parseMessage(
            String
                    message
    ) {
        // Uses the registry's default JSON parsing, which throws unchecked exceptions for
        // malformed or unmapped messages.
        return webSocketMessageRegistry.parseAsWebSocketMessage(message);
    }

    @Override
    public void onMessage(byte[] message) {
        // Binary frames are not supported; any binary message raises this exception.
        throw new IllegalStateException("The method is not implemented");
    }
}
