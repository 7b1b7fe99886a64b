/*
 * Keeps live websocket connections in memory under random UUID keys, and from construction onward
 * pings every client-side connection on a fixed schedule. Connections enter through
 * addWebSocketConnection, which returns the generated id. Lookups go by id, or by a linear scan
 * over the stored values. Removal and a bulk close-and-clear empty the map. The ping task runs on
 * its own daemon thread and reads the same concurrent map that callers change, so each tick sees
 * whatever connections are present at that moment. The ping timing and the path placed in each
 * ping header are read from ConfigurationManager when the store is built.
 */
package com.tellario.websocket;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSocketConnectionStoreImpl extends BaseWSConnectionStore {

    private static final Logger
            logger = LogManager.getLogger(WebSocketConnectionStoreImpl.class);
    /**
     * Key is the id handed out by addWebSocketConnection; the value is the connection it was
     * registered with.
     */
    private final ConcurrentMap<String, WebSocketConnection>
            webSocketConnections = new ConcurrentHashMap<>();

    public WebSocketConnectionStoreImpl() {
        // This check runs only when the JVM has assertions enabled; otherwise construction
        // continues straight into the configuration reads below.
        assert ConfigurationManager.getCurrentConfigurationContext() != null;
        // Scheduling starts in the constructor, so every store instance owns one ping thread; the
        // client Guice module binds this store as a singleton.
        initConnectionPing();
    }

    /**
     * Each call creates a new executor and a new schedule, so calling it again beyond the
     * constructor adds another independent ping stream.
     */
    public void initConnectionPing() {
        ScheduledExecutorService executorService =
                Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                    // A daemon thread does not keep the JVM running once the non-daemon threads
                    // have finished.
                    thread.setDaemon(true);
                    return thread;
                });

        // With the defaults, the first ping goes out 60 seconds after construction and then every
        // 180 seconds: at 60, 240, 420 seconds and so on.
        int wsPingInitialDelay =
                ConfigurationManager.getAppConfigIntOrElse(
                        "webSocket.isAlive.PingInitialDelay",
                        60
                );

        int wsPingIntervalInSeconds =
                ConfigurationManager.getAppConfigIntOrElse(
                        "webSocket.isAlive.PingIntervalInSeconds",
                        180
                );

        String appBasePath =
                ConfigurationManager
                        .getAppConfigStringOrElse(
                                "appBasePath",
                                WebBaseUrl.EXEC_APP_BASE_PATH
                        );

        // With scheduleAtFixedRate, a run that throws cancels all later runs, which is why
        // sendPing catches Throwable; a run longer than the interval delays the next one rather
        // than overlapping it.
        executorService.scheduleAtFixedRate(
                () -> sendPing(wsPingIntervalInSeconds, appBasePath),
                wsPingInitialDelay,
                wsPingIntervalInSeconds,
                TimeUnit.SECONDS
        );
    }

    /**
     * Sends one ping to each stored connection that is a WebSocketClientConnection; other
     * connection types in the map are skipped.
     */
    private void sendPing(int wsPingIntervalInSeconds, String appBasePath) {
        try {
            // Iteration over a ConcurrentHashMap view is weakly consistent: connections added or
            // removed during a tick may or may not be pinged, and no
            // ConcurrentModificationException is thrown.
            webSocketConnections
                    .entrySet()
                    .stream()
                    .filter(
                            webSocketConnection ->
                                    webSocketConnection.getValue()
                                            instanceof
                                            WebSocketClientConnection
                    )
                    .forEach(
                            webSocketConnectionById -> {
                                String connectionId =
                                        webSocketConnectionById.getKey();
                                WebSocketConnection webSocketConnection =
                                        webSocketConnectionById.getValue();
                                logger
                                        .info(
                                                "Sending a ping message for a websocket:"
                                        );
                                // The header carries this store's id for the connection, the
                                // configured base path, empty strings for the other text fields,
                                // and the fixed ping header type.
                                webSocketConnection
                                        .send(
                                                new Models.PingWSMessage(
                                                        new Models.WebSocketMessageHeader(
                                                                connectionId,
                                                                "",
                                                                appBasePath,
                                                                "",
                                                                "",
                                                                Models.BaseWebSocketMessageTypeRegistry.PING_MESSAGE_FIXED_HEADER
                                                        ),
                                                        new Models.PingMessageBody()
                                                )
                                        );
                            }
                    );
        } catch (Throwable throwable) {
            // A failing send ends the forEach for this tick, so the remaining connections wait for
            // the next tick; catching here keeps the schedule alive.
            logger.error("Error while sending the ping: ", throwable);
        }
    }

    @Override
    protected WebSocketConnection getWSConnectionByConnectionIdInternal(
            String connectionId
    ) {
        // Returns null for an unknown id.
        return webSocketConnections.get(connectionId);
    }

    @Override
    public String addWebSocketConnection
            (WebSocketConnection webSocketConnection) {
        // A fresh random id is made on every call, so adding the same connection twice stores it
        // under two ids.
        String connectionId = UUID.randomUUID().toString();
        webSocketConnections.put(connectionId, webSocketConnection);
        return connectionId;
    }

    @Override
    public String getConnectionIdByWSConnection
            (WebSocketConnection webSocketConnection) {
        // Linear scan comparing with equals. findFirst().get() throws NoSuchElementException when
        // the connection is not stored. When it is stored under several ids, which id comes back
        // depends on map iteration order.
        return webSocketConnections
                .entrySet()
                .stream()
                .filter(
                        stringWebSocketConnectionEntry ->
                                stringWebSocketConnectionEntry
                                        .getValue()
                                        .equals(webSocketConnection)
                )
                .findFirst()
                .get()
                .getKey();
    }

    @Override
    public WebSocketConnection removeWebSocketConnectionById
            (String connectionId) {
        // Returns the removed connection, or null if the id was unknown; the connection is not
        // closed.
        return webSocketConnections.remove(connectionId);
    }

    @Override
    public void closeAllConnectionsAndRemove() {
        // If any close throws, the forEach stops and clear is not reached, so every entry stays in
        // the map.
        webSocketConnections.values()
                .stream()
                .forEach(webSocketConnection -> webSocketConnection.close());
        webSocketConnections.clear();
    }
}
