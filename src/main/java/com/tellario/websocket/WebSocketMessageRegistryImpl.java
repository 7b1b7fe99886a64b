/*
 * In-memory registry. Listener classes are kept keyed by exact body class, and on-close listeners
 * sit in two concurrent queues. Message-type lookups are delegated to an injected
 * WebSocketMessageTypeRegistry. Store and router lookups ignore the message type and return the
 * single injected instance. The concurrent collections let registration run while the router
 * reads.
 */
package com.tellario.websocket;

import com.tellario.core.model.ws.messaging.Models.WebSocketMessageBody;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageTypeRegistry;
import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class WebSocketMessageRegistryImpl implements WebSocketMessageRegistry {

    /**
     * One listener class per body class: registering again for the same body class replaces the
     * earlier entry.
     */
    private final
    ConcurrentMap
            <
                    Class<? extends WebSocketMessageBody>,
                    Class<? extends WebSocketMessageListener<? extends WebSocketMessageBody>>
                    >
            messageListeners =
            new ConcurrentHashMap<>();
    private final
    ConcurrentLinkedQueue<WebSocketOnCloseListener>
            onCloseListeners =
            new ConcurrentLinkedQueue<>();
    private final
    ConcurrentLinkedQueue<Class<? extends WebSocketOnCloseListener>>
            onCloseListenerClasses =
            new ConcurrentLinkedQueue<>();
    /**
     * Field injection: these fields stay null on an instance not built by Guice, so the lookups
     * below would throw NullPointerException.
     */
    @Inject
    private WebSocketMessageTypeRegistry webSocketMessageTypeRegistry;
    @Inject
    private
    WebSocketConnectionSingleton.WebSocketConnectionPersistedStore
            webSocketConnectionPersistedStore;
    @Inject
    private
    WebSocketConnectionSingleton.WebSocketMessageRouter
            webSocketMessageRouter;

    @Override
    public <T extends WebSocketMessageBody> WebSocketConnectionSingleton.WebSocketConnectionPersistedStore
    getWSConnectionPersistedStoreByMessageType(Class<T> clazz) {
        // The class argument is ignored; every message type shares one store.
        return webSocketConnectionPersistedStore;
    }

    @Override
    public <T extends WebSocketMessageBody> WebSocketConnectionSingleton.WebSocketMessageRouter
    getWSMessageRouterByMessageType(Class<T> aClass) {
        // The class argument is ignored; every message type shares one router.
        return webSocketMessageRouter;
    }

    @Override
    public <T extends WebSocketMessageBody> WebSocketMessageHeaderFixed getFixedHeaderForMessage(T messageBody) {
        // Uses the runtime class of the body, so a subclass resolves only if it is mapped itself.
        return getFixedHeaderForMessage(messageBody.getClass());
    }

    @Override
    public <T extends WebSocketMessageBody> WebSocketMessageHeaderFixed getFixedHeaderForMessage(Class<T> clazz) {
        // Returns null for a body class missing from the type registry's map.
        return webSocketMessageTypeRegistry.getMessageTypes().get(clazz);
    }

    @Override
    public Class<? extends WebSocketMessageBody> getMessageBodyClazzForMessageType(String messageType) {
        // Linear scan with a case-insensitive match, so "PING" and "ping" both match a type
        // registered as "Ping". If two classes have types that differ only by case, the first
        // found in map iteration order wins.
        Optional<Map.Entry<Class<? extends WebSocketMessageBody>, WebSocketMessageHeaderFixed>>
                messageHeaderFixedEntry =
                webSocketMessageTypeRegistry.getMessageTypes().entrySet()
                        .stream().filter(
                                classWebSocketMessageHeaderFixedEntry ->
                                        classWebSocketMessageHeaderFixedEntry
                                                .getValue().getMessageType()
                                                .equalsIgnoreCase(messageType)
                        ).findFirst();
        // The exception is unchecked, so it passes through parseAsWebSocketMessage's
        // JsonProcessingException handler and reaches the router's parse step.
        if(messageHeaderFixedEntry.isEmpty()) {
            String message = String.format("%s message type has not been mapped in the registry", messageType);
            throw new RuntimeException(message);
        }
        return messageHeaderFixedEntry.get().getKey();
    }

    @Override
    public <T extends WebSocketMessageBody> void registerMessageListener(
            Class<T> webSocketMessageClazz, Class<? extends
            WebSocketMessageListener<T>>
            webSocketMessageListenerClazz
    ) {
        // ConcurrentHashMap rejects null keys and values with a NullPointerException.
        messageListeners.put(webSocketMessageClazz, webSocketMessageListenerClazz);
    }

    @Override
    public void registerOnCloseListener(WebSocketOnCloseListener webSocketOnCloseListener) {
        // Null is rejected, and duplicates are kept, so a listener registered twice is notified
        // twice per event.
        onCloseListeners.add(webSocketOnCloseListener);
    }

    @Override
    public void registerOnCloseListener(Class<? extends WebSocketOnCloseListener> webSocketOnCloseListenerClazz) {
        onCloseListenerClasses.add(webSocketOnCloseListenerClazz);
    }

    @Override
    public <T extends WebSocketMessageBody> Class<? extends WebSocketMessageListener<T>> getRegisteredMessageListener(Class<T> aClass) {
        // The unchecked cast matches the pairing that registerMessageListener's signature enforces
        // at registration.
        return (Class<? extends WebSocketMessageListener<T>>) messageListeners.get(aClass);
    }

    @Override
    public List<WebSocketOnCloseListener> getRegisteredOnCloseListeners() {
        // Returns an unmodifiable snapshot; registrations made afterward do not appear in a list
        // already returned.
        return onCloseListeners.stream().collect(Collectors.toUnmodifiableList());
    }

    @Override
    public List<Class<? extends WebSocketOnCloseListener>> getRegisteredOnCloseListenerClasses() {
        // Same snapshot behaviour for the registered classes.
        return onCloseListenerClasses.stream().collect(Collectors.toUnmodifiableList());
    }
}
