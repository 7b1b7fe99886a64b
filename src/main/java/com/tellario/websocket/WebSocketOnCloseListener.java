/*
 * Callbacks for websocket close and error events; the router calls the code-and-reason onClose and
 * onError.
 */
package com.tellario.websocket;

public interface WebSocketOnCloseListener {

    void onClose();
    void onClose(int code, String reason);
    void onError(Throwable t);

}
