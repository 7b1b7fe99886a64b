/*
 * Turns callbacks from a text-message connection into typed messages on a caller-supplied queue,
 * so another thread can take them in arrival order. Each text message becomes a SUCCESS message,
 * each close becomes a CLOSE message with a code and reason, and each error becomes an ERROR
 * message holding the throwable. Binary messages are rejected with an exception instead of being
 * queued. The nested message classes carry an enum tag, so a consumer can branch on the type
 * without instanceof checks.
 */
package com.tellario.ws.rs.client;

import com.tellario.util.ExceptionUtil;
import com.tellario.wcs.MessageListener;

import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;

public class ExecuteOperationMessageListener implements MessageListener {

    /**
     * Shared with the consumer that drains it; this listener only adds to it and never reads from
     * it.
     */
    private final BlockingQueue<ExecuteOperationMessage> messageQueue;

    public ExecuteOperationMessageListener(BlockingQueue<ExecuteOperationMessage> messageQueue) {
        this.messageQueue = messageQueue;
    }
    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
        // The no-argument close has no code or reason, so it is queued with code -1 and an empty
        // reason; a consumer can tell it from a reported close only by those values.
        messageQueue.offer(new ExecuteOperationCloseMessage(-1, ""));
    }

    @Override
    public void onClose(int code, String reason) {
        // offer does not block: on a bounded queue that is full the message is not added and the
        // returned false is ignored, so the consumer never sees it.
        messageQueue.offer(new ExecuteOperationCloseMessage(code, reason));
    }

    @Override
    public void onError(Throwable throwable) {
        messageQueue.offer(new ExecuteOperationErrorMessage(throwable));
    }

    @Override
    public void onMessage(String message) {

        // API Gateway timeout messages are skipped and not queued.
        if (ExceptionUtil.isAPIGatewayTimeout(message)) {
            return;
        }

        // Any other text, including an empty string, is queued unchanged as the payload of a
        // success message.
        messageQueue.offer(new ExecuteOperationSuccessMessage(message));
    }

    @Override
    public void onMessage(byte[] message) {
        // The bytes are decoded as UTF-8 only to put them in the exception text; the exception
        // goes to whatever invoked this callback.
        throw new IllegalStateException("Receiving binary message is not supported. The message received was: " +
                new String(message, Charset.forName("UTF-8")));
    }

    public static enum ExecuteOperationMessageType {
        SUCCESS,
        CLOSE,
        ERROR
    }

    public static abstract class ExecuteOperationMessage {

        /**
         * Set once by each subclass constructor to match that subclass, e.g. CLOSE for
         * ExecuteOperationCloseMessage.
         */
        private ExecuteOperationMessageType executeOperationMessageType;

        public ExecuteOperationMessage(ExecuteOperationMessageType executeOperationMessageType) {
           this.executeOperationMessageType = executeOperationMessageType;
        }

        public ExecuteOperationMessageType getExecuteOperationMessageType() {
            return executeOperationMessageType;
        }
    }

    public static class ExecuteOperationSuccessMessage extends ExecuteOperationMessage {

        private final String message;

        public ExecuteOperationSuccessMessage(String message) {
            super(ExecuteOperationMessageType.SUCCESS);
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class ExecuteOperationCloseMessage extends ExecuteOperationMessage {

        private final int code;
        private final String reason;

        public ExecuteOperationCloseMessage(int code, String reason) {
            super(ExecuteOperationMessageType.CLOSE);
            this.code = code;
            this.reason = reason;
        }

        public int getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class ExecuteOperationErrorMessage extends ExecuteOperationMessage {

        private final Throwable error;

        public ExecuteOperationErrorMessage(Throwable error) {
            super(ExecuteOperationMessageType.ERROR);
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }
}
