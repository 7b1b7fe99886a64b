/*
 * Queues incoming ping-pong agent replies so a caller can block in waitForPong until the reply
 * with a given ping id arrives or a timeout passes. Replies are also kept in a 100-entry ring
 * buffer, so a reply already drained by one waiter can still be found by a later one. The two
 * nested subclasses fix the body type; because the queue and buffer are static on the generic
 * class, both share them.
 */
package cloud.prirolix.spark.launcher.background;

import com.tellario.core.model.ws.messaging.Models;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

public class PingPongAgentListener<T extends Models.PingPongAgentWSMessageBody>
        extends BackgroundWebSocketMessageListener<T> {
    /**
     * offer never blocks; once 1000 replies are waiting it returns false and the reply is not
     * queued.
     */
    private static final BlockingQueue<Models.PingPongAgentWSMessageBody>
            messageQueue = new LinkedBlockingQueue<>(1000);
    /**
     * When full, the buffer evicts its oldest entry.
     */
    private static final Collection<Models.PingPongAgentWSMessageBody> messageQueueDrained =
            new CircularFifoBuffer(100);

    /**
     * synchronized, so only one caller drains and polls at a time. The timeout applies to each
     * poll, not to the whole wait. Example: with a 5 s timeout and a non-matching reply every 4 s,
     * the call can wait longer than 5 s.
     */
    public static synchronized Optional<Models.PingPongAgentWSMessageBody> waitForPong(
            final String pingPongUniqueIdentifier, final long timeout,
            final TimeUnit unit) throws InterruptedException {
        messageQueue.drainTo(messageQueueDrained);
        Optional<Models.PingPongAgentWSMessageBody> pingPongSWLHP =
                messageQueueDrained.stream().filter(pingPongMessage ->
                        pingPongMessage.getPingUniqueId().equals(pingPongUniqueIdentifier))
                        .findFirst();
        if (pingPongSWLHP.isPresent()) {
            return pingPongSWLHP;
        }
        Models.PingPongAgentWSMessageBody pollResult;
        do {
            pollResult = messageQueue.poll(timeout, unit);
            if (pollResult == null) {
                return Optional.empty();
            }
            // Non-matching replies stay in the buffer for other waiters.
            messageQueueDrained.add(pollResult);
        } while (!pollResult.getPingUniqueId().equals(pingPongUniqueIdentifier));
        return Optional.of(pollResult);
    }

    @Override
    public void onMessageInternal(T webSocketMessageBody) {
        boolean offer = messageQueue.offer(webSocketMessageBody);
        assert offer;
    }

    @Override
    public Models.WebSocketMessageBody getErrorBody() {
        return new Models.PingPongSWLHP();
    }

    public static class PingPongSWLHPListener extends PingPongAgentListener<Models.PingPongSWLHP> {
    }

    public static class PingPongSWLHListener extends PingPongAgentListener<Models.PingPongSWLH> {
    }
}
