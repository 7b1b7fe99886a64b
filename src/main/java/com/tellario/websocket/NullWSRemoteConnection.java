/*
 * No-op connection. It reports itself open, drops string and byte sends and ignores close, and
 * each open call returns a fresh instance. BaseWSConnectionStore returns it for the id "-1", so
 * callers can send to it without failing.
 */
package com.tellario.websocket;

import com.tellario.wcs.MessageListener;

public class NullWSRemoteConnection extends WebSocketConnection {
    @Override
    public WebSocketConnection open(WebSocketMessageRegistry webSocketMessageRegistry) {
        return new NullWSRemoteConnection() ;
    }

    @Override
    public WebSocketConnection open(MessageListener listener) {
        return new NullWSRemoteConnection() ;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void sendInternal(String strMessage) {
    }

    @Override
    public void send(byte[] data) {
    }

    @Override
    public void close() {
    }

}
