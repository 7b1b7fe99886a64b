/*
 * Contract for the message-type mapping and the listener registrations. It maps body classes to
 * fixed headers and wire message types, and maps header message types back to body classes. It
 * holds message listeners and on-close listeners, and it hands out the persisted store and router
 * for a message type. Its default parse methods turn JSON text into a typed WebSocketMessage in
 * two passes: the header is read first, then the body is read as the class that the header's
 * message type maps to.
 */
package com.tellario.websocket;

import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessage;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageBody;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageHeader;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigSyntax;

import java.util.List;

public interface WebSocketMessageRegistry {
    <T extends WebSocketMessageBody> WebSocketMessageHeaderFixed getFixedHeaderForMessage(
            T messageBody
    );

    <T extends WebSocketMessageBody> WebSocketMessageHeaderFixed getFixedHeaderForMessage(
            Class<T> clazz
    );

    /**
     * Reverse of the fixed-header lookup: from the message type string in a header back to the
     * body class. parseAsWebSocketMessage depends on it.
     */
    Class<? extends WebSocketMessageBody> getMessageBodyClazzForMessageType(
            String messageType
    );

    <T extends WebSocketMessageBody> void registerMessageListener(
            Class<T>
                    webSocketMessageClazz, Class<? extends
            WebSocketMessageListener<T>>
            webSocketMessageListenerClazz
    );

    /**
     * An instance registered here is reused for every close and error event.
     */
    void registerOnCloseListener(
            WebSocketOnCloseListener webSocketOnCloseListener
    );

    /**
     * A class registered here is instantiated by the router on each event through its public
     * no-argument constructor.
     */
    void registerOnCloseListener(
            Class<? extends WebSocketOnCloseListener> webSocketOnCloseListenerClazz
    );

    <T extends WebSocketMessageBody> Class<? extends WebSocketMessageListener<? extends WebSocketMessageBody>> getRegisteredMessageListener(
            Class<T> aClass
    );

    List<WebSocketOnCloseListener> getRegisteredOnCloseListeners();

    List<Class<? extends WebSocketOnCloseListener>> getRegisteredOnCloseListenerClasses();

    <T extends WebSocketMessageBody> WebSocketConnectionSingleton.WebSocketConnectionPersistedStore getWSConnectionPersistedStoreByMessageType(
            Class<T> aClass
    );

    <T extends WebSocketMessageBody> WebSocketConnectionSingleton.WebSocketMessageRouter getWSMessageRouterByMessageType(
            Class<T> aClass
    );

    /**
     * The text is parsed as plain JSON, so HOCON include directives in it are not read.
     */
    default WebSocketMessage<? extends WebSocketMessageBody> parseAsWebSocketMessage(
            String message
    ) {
        // Strict JSON syntax is used; malformed text throws Typesafe's ConfigException, which is a
        // RuntimeException.
        Config messageAsConfig = ConfigFactory.parseString(message, ConfigParseOptions.defaults().setSyntax(ConfigSyntax.JSON));
        // Falls through to the Config overload, which does the actual header and body split.
        return parseAsWebSocketMessage(messageAsConfig);
    }

    default WebSocketMessage<? extends WebSocketMessageBody> parseAsWebSocketMessage(
            Config messageAsConfig
    ) {
        try {
            ObjectMapper objectMapper = SerDeHelper.createObjectMapperV2();
            // getConfig throws ConfigException if the key is missing or is not an object.
            // Rendering each part back to concise JSON lets Jackson read the header and the body
            // separately.
            String messageHeaderPart = messageAsConfig
                    .getConfig("webSocketMessageHeader")
                    .root()
                    .render(
                            ConfigRenderOptions
                                    .concise()
                                    .setJson(true)
                    );
            String messageBodyPart = messageAsConfig
                    .getConfig("webSocketMessageBody")
                    .root()
                    .render(
                            ConfigRenderOptions
                                    .concise()
                                    .setJson(true)
                    );

            // The header has to be read first, because its message type decides the class into
            // which the body is read.
            WebSocketMessageHeader
                    webSocketMessageHeader =
                    objectMapper.readValue(
                            messageHeaderPart,
                            WebSocketMessageHeader.class
                    );
            // The message type in the header decides the body class
            Class<? extends WebSocketMessageBody>
                    webSocketMessageBodyClass =
                    getMessageBodyClazzForMessageType(
                            webSocketMessageHeader.getMessageType()
                    );
            // The body is read into the mapped class; JSON that does not fit that class fails here
            // with a JsonProcessingException.
            WebSocketMessageBody webSocketMessageBody =
                    objectMapper.readValue(
                            messageBodyPart,
                            webSocketMessageBodyClass
                    );
            WebSocketMessage<? extends WebSocketMessageBody> webSocketMessage =
                    new WebSocketMessage<>(
                            webSocketMessageHeader,
                            webSocketMessageBody
                    );
            return webSocketMessage;
        } catch (
                JsonProcessingException jsonProcessingException
        ) {
            // Jackson failures are wrapped unchecked, so callers see only runtime exceptions from
            // parsing.
            throw
                    new RuntimeException(
                            jsonProcessingException
                    );
        }
    }
}
