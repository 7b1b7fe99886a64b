/*
 * Routes incoming WebSocket messages to their listeners on background thread pools and keeps a
 * static record of submitted tasks. onMessage(String) runs under the configuration context
 * captured when the router was built. Each dispatched message is wrapped in a task that sets that
 * context again on the worker thread, then submitted to one of two fixed pools of the configured
 * size: one for IQueuable bodies, one for the rest. Tasks leave the record only through
 * removeCompletedAndCancelTimedOutTasks, which also cancels overdue ones.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener;
import cloud.prirolix.spark.launcher.background.shutdown.ShutdownManager;
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.ws.messaging.core.IQueuable;
import com.tellario.websocket.WebSocketMessageListener;
import com.tellario.websocket.WebSocketMessageListenerRouter;
import com.tellario.websocket.WebSocketMessageRegistry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class LauncherWSMessageListenerRouter extends WebSocketMessageListenerRouter {

    private static final Logger logger = LogManager.getLogger(LauncherWSMessageListenerRouter.class);

    /**
     * Static, so the record is shared by every router instance in the JVM, whatever configuration
     * context it was built under.
     */
    private static final Queue<QueuedMessageTask> tasksBeingExecuted = new ConcurrentLinkedQueue<>();
    /**
     * Captured on the thread that constructs the router and set again on every thread that handles
     * a message.
     */
    private final ConfigurationContext configurationContext = ConfigurationManager.getCurrentConfigurationContext();

    private final ExecutorService executorService;
    private final ExecutorService executorServiceForQueueableMessages;

    private void addTaskToQueue(QueuedMessageTask queuedMessageTask){
        // Only IQueuable messages refresh ShutdownManager's last-active time, so other traffic
        // alone does not count as activity for it.
        if (isQueueable(queuedMessageTask.getWebSocketMessage().getWebSocketMessageBody())){
            ShutdownManager.updateLastActive();
        }
        tasksBeingExecuted.add(queuedMessageTask);
    }

    private static boolean isQueueable(Models.WebSocketMessageBody webSocketMessageBody){
        return webSocketMessageBody instanceof IQueuable;
    }

    public static void removeCompletedAndCancelTimedOutTasks() {
        // Removal runs before cancellation, so tasks cancelled in this call are removed on the
        // next call, when their Future reports done.
        removeCompletedTasks();
        cancelTimedOutTasks();
    }

    private static void removeCompletedTasks() {
        //Remove tasks that are done executing
        Stream<QueuedMessageTask> completedTasks = tasksBeingExecuted
                .stream()
                .filter((queuedMessageTask -> queuedMessageTask.getTask().isDone()));

        // The lazy stream is evaluated while removing from the same queue. ConcurrentLinkedQueue's
        // weakly consistent iterator allows this without ConcurrentModificationException.
        completedTasks.forEach(tasksBeingExecuted::remove);
    }

    private static void cancelTimedOutTasks() {
        // Cancelled tasks stay in the queue for now; a cancelled Future reports isDone, so the
        // next removal pass drops them.
        tasksBeingExecuted.forEach(QueuedMessageTask::cancelIfTimedOut);
    }

    public static List<QueuedMessageTask> getQueuedJobsStillRunning(){
        return getQueuedJobStillRunningStream().collect(Collectors.toUnmodifiableList());
    }

    @NotNull
    private static Stream<QueuedMessageTask> getQueuedJobStillRunningStream() {
        // Counts only IQueuable tasks that are not yet done; the result is a snapshot that can
        // change as workers finish.
        return tasksBeingExecuted.stream()
                .filter((queuedMessageTask -> isQueueable(queuedMessageTask
                        .getWebSocketMessage()
                        .getWebSocketMessageBody())))
                .filter(queuedMessageTask -> !(queuedMessageTask.getTask().isDone()));
    }

    public static long getQueuedJobCountStillRunning(){
        return getQueuedJobStillRunningStream().count();
    }


    @Inject
    public LauncherWSMessageListenerRouter(WebSocketMessageRegistry webSocketMessageRegistry) {
        super(webSocketMessageRegistry);
        int wsOperationsInParallel = SparkCoreConfigurationManager.getWSOperationsInParallel();
        // Two pools of the same size mean long IQueuable work cannot occupy the threads used by
        // other messages. A setting of 4, for example, allows up to 8 concurrent handlers.
        executorService = Executors.newFixedThreadPool(wsOperationsInParallel);
        executorServiceForQueueableMessages = Executors.newFixedThreadPool(wsOperationsInParallel);
    }

    @Override
    public void onMessage(String message) {
        // Covers the parent's synchronous parse and dispatch, and the context is removed even when
        // dispatch throws.
        ConfigurationManager.setConfigurationContext(configurationContext);
        try{
            super.onMessage(message);
        }finally {
            ConfigurationManager.removeConfigurationContext();
        }
    }

    @Override
    protected void onMessage(Models.WebSocketMessage webSocketMessage,
                             WebSocketMessageListener<? extends Models.WebSocketMessageBody> webSocketMessageListener) {


        //Override original onMessage with the background processing.
        Runnable task = () -> {

            // Runs on a pooled thread, so the captured context is set here and removed in finally,
            // leaving the reused thread without it.
            ConfigurationManager.setConfigurationContext(configurationContext);
            try{
                super.onMessage(webSocketMessage, webSocketMessageListener);
            }catch (Throwable t){
                // Errors are logged with the message serialized as JSON and are not rethrown, so
                // the Future completes normally. If serialization fails too, both the original
                // error and the serialization error are logged.
                t.printStackTrace();
                try {
                    logger.error(MessageFormat.format("Error while processing the message:\n{0}",
                            SerDeHelper.createObjectMapperV2().writeValueAsString(webSocketMessage)), t);
                } catch (JsonProcessingException e) {
                    logger.error("Error while processing a message but it couldn't be serialized ", t);
                    logger.error("The error while serializing",e);
                }
            }finally {
                ConfigurationManager.removeConfigurationContext();
            }
        };

        // IQueuable bodies get their own pool, matching the queueable counts reported above.
        Future<?> submit =
                (webSocketMessage.getWebSocketMessageBody() instanceof IQueuable) ?
                        executorServiceForQueueableMessages.submit(task) :
                        executorService.submit(task);

        // With assertions off, another listener type reaches the cast below and throws
        // ClassCastException after the task has already been submitted.
        assert (webSocketMessageListener instanceof BackgroundWebSocketMessageListener);

        // The timeout is read for each message when its record is created.
        int defaultTaskTimeOutInSeconds = SparkCoreConfigurationManager.getDefaultTaskTimeOutInSeconds();

        QueuedMessageTask queuedMessageTask = new QueuedMessageTask(
                webSocketMessage,
                (BackgroundWebSocketMessageListener) webSocketMessageListener,
                submit,
                defaultTaskTimeOutInSeconds);

        addTaskToQueue(queuedMessageTask);
    }

    /**
     * Pairs a submitted Future with its message, listener, timeout and submission time: the data
     * cancelIfTimedOut needs.
     */
    public static class QueuedMessageTask {
        private final Models.WebSocketMessage webSocketMessage;
        private final BackgroundWebSocketMessageListener backgroundWebSocketMessageListener;
        private final Future<?> task;

        private final int timeoutInSeconds;

        private final Instant submitInstant;

        public QueuedMessageTask(Models.WebSocketMessage webSocketMessage,
                                 BackgroundWebSocketMessageListener backgroundWebSocketMessageListener,
                                 Future<?> task, int timeoutInSeconds) {
            this.webSocketMessage = webSocketMessage;
            this.backgroundWebSocketMessageListener = backgroundWebSocketMessageListener;
            this.task = task;
            this.timeoutInSeconds = timeoutInSeconds;
            // The clock starts just after submission, so time spent waiting in the pool counts
            // toward the timeout.
            this.submitInstant = Instant.now();
        }

        public Models.WebSocketMessage getWebSocketMessage() {
            return webSocketMessage;
        }

        public BackgroundWebSocketMessageListener getBackgroundWebSocketMessageListener() {
            return backgroundWebSocketMessageListener;
        }

        public Future<?> getTask() {
            return task;
        }

        public Instant getSubmitInstant() {
            return submitInstant;
        }

        /*
        Cancels the task, interrupting it, once it has been running longer than its timeout.
         */
        public boolean cancelIfTimedOut(){
            // getSeconds truncates, so with a 60-second timeout the task is cancelled only after
            // 61 whole seconds have elapsed.
            if (Duration.between(submitInstant, Instant.now()).getSeconds() > timeoutInSeconds
                    && !task.isDone()){
                //call the "onCancel" method
                getBackgroundWebSocketMessageListener().onCancel(getWebSocketMessage());
                // The listener is notified before cancel(true) interrupts the worker; the result
                // is false if the task finished in between.
                return task.cancel(true);
            }
            return false;
        }
    }
}
