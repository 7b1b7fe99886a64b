/*
 * Callbacks for socket open, close, errors and text or binary messages.
 */
package com.tellario.wcs;

public interface MessageListener {
    void onOpen();

    void onClose();

    void onClose(int code, String reason);

    void onError(Throwable t);

    void onMessage(String message);

    void onMessage(byte[] data);
}
