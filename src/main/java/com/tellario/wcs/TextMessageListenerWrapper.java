/*
 * Adapts the async HTTP client's text and close-code listener callbacks to a MessageListener,
 * passing open, close and error straight through. Text frames that carry the chunk prefix are
 * collected in a per-instance buffer between a start marker and an end marker, then delivered as
 * one message. Frames without the prefix are delivered at once.
 */
package com.tellario.wcs;

import com.ning.http.client.ws.WebSocketCloseCodeReasonListener;
import com.ning.http.client.ws.WebSocketTextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextMessageListenerWrapper implements WebSocketTextListener, WebSocketCloseCodeReasonListener {
    private final static Logger logger = LogManager.getLogger(TextMessageListenerWrapper.class);
    private final MessageListener wrappedListener;

    public TextMessageListenerWrapper(MessageListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    @Override
    public void onClose(com.ning.http.client.ws.WebSocket websocket, int code, String reason) {
        wrappedListener.onClose(code, reason);
    }

    /**
     * Holds the fragments of the current chunked message; each start marker replaces it rather
     * than clearing it.
     */
    private StringBuilder messageBuffer = new StringBuilder();
    private boolean readingMessageBuffer = false;

    @Override
    public void onMessage(String message) {
        try {
            onMessageInternal(message);
        } catch (Throwable throwable) {
            logger.error("An error while handling the message: \n" + message, throwable);
        }
    }

    private void onMessageInternal(String message) {
        if (!message.startsWith(WebSocket.CHUNKED_MESSAGE_PREFIX)) {
            wrappedListener.onMessage(message);
            return;
        }

        // START and END both begin with the prefix, so they must be tested before the fragment
        // branch. A fragment whose body itself starts with START would restart the buffer.
        if (message.startsWith(WebSocket.CHUNKED_MESSAGE_START)) {
            readingMessageBuffer = true;
            messageBuffer = new StringBuilder();
            return;
        }

        // END delivers whatever the buffer holds, whether or not a start was seen. START,
        // __CHUNKED__ab, __CHUNKED__cd, END delivers "abcd".
        if (message.startsWith(WebSocket.CHUNKED_MESSAGE_END)) {
            readingMessageBuffer = false;
            wrappedListener.onMessage(messageBuffer.toString());
            return;
        }

        if (readingMessageBuffer) {
            String messageWithoutPrefix = message.substring(WebSocket.CHUNKED_MESSAGE_PREFIX.length());
            messageBuffer.append(messageWithoutPrefix);
            return;
        }

        String illegalStateMessage = String.format(
                "A websocket when started with %s must be sequence of fragments that starts with %s with all fragments prefixed with %s and ends with %s",
                WebSocket.CHUNKED_MESSAGE_PREFIX, WebSocket.CHUNKED_MESSAGE_START, WebSocket.CHUNKED_MESSAGE_PREFIX, WebSocket.CHUNKED_MESSAGE_END);
        throw new IllegalStateException(illegalStateMessage);

    }

    @Override
    public void onOpen(com.ning.http.client.ws.WebSocket websocket) {
        wrappedListener.onOpen();
    }

    @Override
    public void onClose(com.ning.http.client.ws.WebSocket websocket) {
        wrappedListener.onClose();
    }

    @Override
    public void onError(Throwable t) {
        wrappedListener.onError(t);
    }

}
