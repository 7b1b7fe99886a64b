/*
 * Feeds text messages from a message connection into a BlockingQueue supplied by the caller, where
 * another consumer can take them. Messages that ExceptionUtil recognises as API gateway timeouts
 * are logged at error level and never queued. Consumers therefore only receive regular payloads.
 * onMessage(String) is the only callback that passes data on.
 */
package cloud.prirolix.spark.providers.appobject.ws;

import com.tellario.util.ExceptionUtil;
import com.tellario.wcs.MessageListener;

import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppObjectRecordListener implements MessageListener {
    private static final Logger logger = LogManager.getLogger(AppObjectRecordListener.class);
    private final BlockingQueue<String> messageQueue;

    public AppObjectRecordListener(BlockingQueue<String> messageQueue) {
        this.messageQueue = messageQueue;
    }

    @Override
    public void onOpen() {
        throw new NotImplementedException("");
    }

    @Override
    public void onClose() {
        throw new NotImplementedException("");
    }

    @Override
    public void onClose(int code, String reason) {
        throw new NotImplementedException("");
    }

    @Override
    public void onError(Throwable throwable) {
        throw new NotImplementedException("");
    }

    @Override
    public void onMessage(String message) {
        // The timeout text is turned into a log message, and the method returns early so the queue
        // never sees it.
        if (ExceptionUtil.isAPIGatewayTimeout(message)) {
            logger.error(ExceptionUtil.getAPIGatewayTimeoutMessage(message));
            // do not offer to messageQueue
            return;
        }
        // offer returns at once instead of waiting. On a capacity-bounded queue that is full, the
        // message is not added.
        messageQueue.offer(message);
    }

    @Override
    public void onMessage(byte[] message) {
        // The bytes are decoded as UTF-8 only to put them into the exception text.
        throw new IllegalStateException("Receiving binary message is not supported. The message received was: " + new String(message, Charset.forName("UTF-8")));
    }
}
