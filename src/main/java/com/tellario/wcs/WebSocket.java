package com.tellario.wcs;

import com.tellario.util.ExceptionUtil;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.AsyncHttpClientConfig;
import com.ning.http.client.providers.netty.NettyAsyncHttpProviderConfig;
import com.ning.http.client.ws.WebSocketListener;
import com.ning.http.client.ws.WebSocketUpgradeHandler;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSocket {

    private final static Logger logger = LogManager.getLogger(WebSocket.class);

    /**
     * Both markers begin with the prefix, so any incoming frame starting with __CHUNKED__ is
     * handled as chunked by the wrapper.
     */
    public static final String CHUNKED_MESSAGE_PREFIX = "__CHUNKED__";
    public static final String CHUNKED_MESSAGE_START = "__CHUNKED__START";
    public static final String CHUNKED_MESSAGE_END = "__CHUNKED__END";

    /**
     * Wrappers registered through addListener and not yet detached by open, close or shutDown.
     */
    private List<WebSocketListener> listeners;
    private NettyAsyncHttpProviderConfig nettyConfig;
    private AsyncHttpClientConfig.Builder config;
    private AsyncHttpClient asyncHttpClient;
    private WebSocketUpgradeHandler.Builder wsUpgradeHandlerBuilder;
    private com.ning.http.client.ws.WebSocket innerWebSocket;

    public WebSocket(String url, WebSocketOptions webSocketOptions) {
        if (!url.startsWith("ws://") && !url.startsWith("wss://")) {
            throw new RuntimeException("Invalid Protocol. Only WebSocket ws:// or wss:// supported" + url);
        }
        listeners = new ArrayList<>();
        nettyConfig = new NettyAsyncHttpProviderConfig();
        config = new AsyncHttpClientConfig.Builder();
        if (webSocketOptions != null) {
            // The same option value caps both the whole-message buffer and a single frame.
            nettyConfig.setWebSocketMaxBufferSize(webSocketOptions.getMaxMessageSize());
            nettyConfig.setWebSocketMaxFrameSize(webSocketOptions.getMaxMessageSize());
            config.setRequestTimeout(webSocketOptions.getIdleTimeout())
                    .setUserAgent(webSocketOptions.getUserAgent())
                    .setAsyncHttpClientProviderConfig(nettyConfig);
        }
        try {
            // If building the client fails, the error is rethrown before the connect loop below
            // runs.
            config.setFollowRedirect(true);
            asyncHttpClient = new AsyncHttpClient(config.build());
        } catch (IllegalStateException t) {
            config = new AsyncHttpClientConfig.Builder();
            throw new RuntimeException(t);
        }
        wsUpgradeHandlerBuilder = new WebSocketUpgradeHandler.Builder();
        short noOfRetries = 0;
        // Each attempt blocks on get() until the upgrade finishes. Retryable failures loop again
        // at once with no delay, and success ends the loop with innerWebSocket set.
        while (innerWebSocket == null && noOfRetries < 5) {
            try {
                noOfRetries++;
                innerWebSocket = asyncHttpClient.prepareGet(url)
                        .execute(wsUpgradeHandlerBuilder.build()).get();
            } catch (InterruptedException | ExecutionException e) {
                if (isRetryable(e)) {
                    continue;
                }
                // Any other failure closes the client so its resources are released before the
                // error propagates.
                asyncHttpClient.close();
                throw new RuntimeException(e);
            }
        }
        if (innerWebSocket == null) {
            asyncHttpClient.close();
            throw new RuntimeException("The websocket couldn't connect after " + noOfRetries + " attempts");
        }

    }

    private static boolean isRetryable(Exception e) {
        // Both checks walk the cause chain. Only a matching exception whose message
        // ExceptionUtil.isAPIGatewayTimeout accepts is retried; anything else fails the
        // constructor.
        IllegalStateException illegalStateException =
                ExceptionUtil.findCauseOfType(e, IllegalStateException.class);
        if (illegalStateException != null &&
                ExceptionUtil.isAPIGatewayTimeout(illegalStateException.getMessage())) {
            return true;
        } else {
            ConnectException connectException = ExceptionUtil.findCauseOfType(e, ConnectException.class);
            if ((connectException != null &&
                    ExceptionUtil.isAPIGatewayTimeout(connectException.getMessage()))) {
                return true;
            }
        }
        return false;
    }

    public void open(String url) {
        // Pending wrappers move to the upgrade handler builder and the list is emptied, so later
        // close or shutDown calls no longer detach them. The url argument is only logged.
        listeners.forEach(webSocketListener -> wsUpgradeHandlerBuilder.addWebSocketListener(webSocketListener));
        listeners.clear();
        logger.trace("Opening to {}", url);
    }

    public void close() {
        logger.trace("closing websocket");
        listeners.forEach(webSocketListener -> innerWebSocket.removeWebSocketListener(webSocketListener));
        listeners.clear();
        innerWebSocket.close();
    }

    public boolean isOpen() {
        if (innerWebSocket == null) {
            return false;
        }
        return innerWebSocket.isOpen();
    }

    public void shutDown() {
        listeners.forEach(webSocketListener -> innerWebSocket.removeWebSocketListener(webSocketListener));
        listeners.clear();
        // Unlike close, this never calls close on the socket itself, and it shuts the client down
        // without waiting.
        asyncHttpClient.closeAsynchronously();
    }

    public void addListener(MessageListener messageListener) {
        // Each call makes a new wrapper with its own chunk buffer, so adding one listener twice
        // delivers every message to it twice.
        TextMessageListenerWrapper textMessageListenerWrapper = new TextMessageListenerWrapper(messageListener);
        listeners.add(textMessageListenerWrapper);
        innerWebSocket.addWebSocketListener(textMessageListenerWrapper);
    }

    public void send(String message) {
        innerWebSocket.sendMessage(message);
    }

    public void send(byte[] data) {
        innerWebSocket.sendMessage(data);
    }

}
