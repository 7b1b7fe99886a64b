package com.tellario.wcs;

/**
 * Settings handed to the async client when a WebSocket is built.
 */
public class WebSocketOptions {

    /**
     * Largest frame and buffer accepted, in bytes. Outgoing messages are chunked at
     * webSocketMaxFrameLengthInBytes characters, which can take up to three times as many bytes,
     * so this is kept well above the client library's 10 KB frame default.
     */
    public static final int DEFAULT_MAX_MESSAGE_SIZE = 16 * 1024 * 1024;

    /**
     * In milliseconds; the client library uses it as the request timeout of the upgrade.
     */
    public static final int DEFAULT_IDLE_TIMEOUT = 60 * 1000;

    public static final String DEFAULT_USER_AGENT = "spark-web-launcher-host";

    public int getMaxMessageSize() {
        return DEFAULT_MAX_MESSAGE_SIZE;
    }

    public int getIdleTimeout() {
        return DEFAULT_IDLE_TIMEOUT;
    }

    public String getUserAgent() {
        return DEFAULT_USER_AGENT;
    }
}
