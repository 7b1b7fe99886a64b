/*
 * Base for WebSocket connections that turns outgoing strings and message objects into calls to a
 * subclass's sendInternal. Typed messages are serialized to JSON, sent, and then stamp
 * lastActiveTimeStamp. Strings longer than the configured maximum frame size are split and framed
 * with chunk markers. Subclasses supply open, isOpen, raw byte sends and close.
 */
package com.tellario.websocket;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.util.StringUtils;
import com.tellario.wcs.MessageListener;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.nio.charset.Charset;
import java.time.Instant;
import java.util.List;

public abstract class WebSocketConnection {
    public abstract WebSocketConnection open(WebSocketMessageRegistry webSocketMessageRegistry) ;

    public abstract WebSocketConnection open(MessageListener listener) ;

    public abstract boolean isOpen() ;

    public static int getWebSocketMaxSize() {
        // Looked up through ConfigurationManager on each call, and falls back to 15000 when
        // webSocketMaxFrameLengthInBytes yields no value.
        return ConfigurationManager.getAppConfigIntOrElse("webSocketMaxFrameLengthInBytes", 15000) ;
    }

    public List<String> chunkString(String strMessage) {
        return StringUtils.splitEqually(strMessage, getWebSocketMaxSize()) ;
    }

    // Messages longer than the max frame size are sent as prefixed chunks between start and end markers
    public void send(String strMessage) {
        // Length is counted in chars, not bytes. With the 15000 default, a 15000-char message goes
        // out whole. A 40000-char message goes out as __CHUNKED__START, then each piece prefixed
        // with __CHUNKED__, then __CHUNKED__END, and the receiver must reassemble it.
        if(strMessage.length() > getWebSocketMaxSize()) {
            List<String> chunkedStrings =  chunkString(strMessage);
            sendInternal("__CHUNKED__START");
            chunkedStrings.forEach(e -> {
                String chunkedMessageWithPrefix = "__CHUNKED__" + e ;
                sendInternal(chunkedMessageWithPrefix);
            });
            sendInternal("__CHUNKED__END");
        } else {
            sendInternal(strMessage) ;
        }
    }

    public abstract void sendInternal(String strMessage) ;

    public abstract void send(byte[] data) ;

    public void send(byte[] data, String charset) {
        // Decodes the bytes with the named charset and sends them as text through send(String),
        // unlike send(byte[]). An unknown charset name makes Charset.forName throw.
        send(new String(data, Charset.forName(charset)));
    }

    public Instant getLastActiveTimeStamp() {
        return lastActiveTimeStamp;
    }

    private Instant lastActiveTimeStamp ;


    public <T extends Models.WebSocketMessage> void send(T message) {
        String strMessage = "";
        try {
            strMessage = SerDeHelper.createObjectMapperV2().writeValueAsString(message);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
        send(strMessage);
        // Only typed-message sends update the timestamp; raw string and byte sends leave it
        // unchanged.
        lastActiveTimeStamp = Instant.now() ;
    }

    public abstract void close() ;

}
