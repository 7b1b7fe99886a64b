/*
 * Drains running jobs and then stops the process, reporting each step to the web service. Static
 * state records the last activity time and a flag that lets only one shutdown run per JVM.
 * shutdown registers an acknowledging hook, waits for queued jobs and cancels the ones still
 * running, marks the host SHUTDOWN, and stops the Spark context. It then notifies the listener,
 * closes the execution context and calls System.exit, which fires the hook that sends
 * SHUTDOWN_ACK.
 */
package cloud.prirolix.spark.launcher.background.shutdown;

import cloud.prirolix.spark.SparkSessionLocator;
import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;
import cloud.prirolix.spark.launcher.SWLHExecutionContext;
import cloud.prirolix.spark.launcher.StreamingSparkLauncher;
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.Awaiter;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.web.client.SWLHClient;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.spark.sql.SparkSession;

public class ShutdownManager {
    /**
     * Set at class load and by updateLastActive; before any update, getInactiveDuration counts
     * from class initialisation.
     */
    private static final AtomicReference<Instant> lastActiveInstant = new AtomicReference<>();
    /**
     * Only the compareAndSet in shutdown writes this flag, and it never goes back to false.
     */
    private static final AtomicBoolean shutdownInProgress = new AtomicBoolean(false);

    static {
        lastActiveInstant.set(Instant.now());
    }

    public static boolean isShutdownInProgress() {
        return shutdownInProgress.get();
    }

    public static void updateLastActive() {
        lastActiveInstant.set(Instant.now());
    }

    public static Duration getInactiveDuration() {
        return Duration.between(lastActiveInstant.get(), Instant.now());
    }

    private final ShutdownListener shutdownListener;

    public ShutdownManager(ShutdownListener shutdownListener) {
        this.shutdownListener = shutdownListener;
    }

    //blocks until completion
    public void shutdown() {
        // Only the first caller wins the flag. Later callers get onAlreadyInProgress and return at
        // once rather than waiting for the running shutdown.
        if (!shutdownInProgress.compareAndSet(false, true)) {
            shutdownListener.onAlreadyInProgress(SparkWebLauncherHost.SWLHStatus.SHUTDOWN);
            return;
        }
        //execute shutdown
        shutdownListener.onStart(SparkWebLauncherHost.SWLHStatus.SHUTDOWN);
        final BasePrincipal basePrincipal = BasePrincipal.getCurrent();
        final WebBaseUrl webBaseUrl = basePrincipal.getWebBaseUrl();
        // The id is unboxed to long when the hook is built, so a null id fails here before any
        // waiting starts.
        final Long currentSWLHId = BasePrincipal.getCurrent().getCurrentSWLHId();
        final Thread shutDownHookThread = new Thread(new ShutdownHookRunnable(ConfigurationManager
                .getCurrentConfigurationContext(), currentSWLHId, webBaseUrl));
        // The hook is registered before the wait, so the acknowledgement is also sent if the JVM
        // exits some other way while jobs are still draining.
        Runtime.getRuntime().addShutdownHook(shutDownHookThread);
        waitAndThenKillRunningTasks(shutdownListener.getProgressInterval());
        updateHostStatusAsShutdown(webBaseUrl, currentSWLHId);
        shutdownSparkContext();
        // The listener hears SHUTDOWN_ACK here, before the hook sends it during System.exit.
        shutdownListener.onDone(SparkWebLauncherHost.SWLHStatus.SHUTDOWN_ACK);
        shutdownExecutionContext();
        System.exit(0);
    }

    private void updateHostStatusAsShutdown(WebBaseUrl webBaseUrl, Long currentSWLHId) {
        SparkWebLauncherHost.SWLHStatus swlhStatus = SparkWebLauncherHost.SWLHStatus.SHUTDOWN;
        try (SWLHClient swlhClient = new SWLHClient(webBaseUrl)) {
            SparkWebLauncherHost sparkWebLauncherHost = SparkWebLauncherHost.createNewForStatusUpdate(currentSWLHId,
                    swlhStatus);
            int updateResult = swlhClient.updateExistingHostStatus(sparkWebLauncherHost);
            assert updateResult > 0;
        }
    }

    private void waitAndThenKillRunningTasks(int progressInterval) {
        int waitForRunningTasksInSeconds = SparkCoreConfigurationManager.getWaitForRunningTasksInSeconds();
        // A one-element array lets the lambda reset the report clock, because a captured local
        // could not be reassigned.
        Instant[] startWait = {Instant.now()};
        // On each check, the predicate fires onProgress once more than progressInterval whole
        // seconds have passed since the last report, then restarts the clock. The wait ends once
        // no queued jobs are still running. With an interval of 5, getSeconds truncates, so a
        // report needs 6 seconds. An interval of zero or below disables reports.
        Awaiter.awaitUntil("", s -> {
            if (progressInterval > 0) {
                if (Duration.between(startWait[0], Instant.now()).getSeconds() > progressInterval) {
                    shutdownListener.onProgress(SparkWebLauncherHost.SWLHStatus.SHUTDOWN);
                    startWait[0] = Instant.now();
                }
            }
            return LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning() == 0L;
        }, waitForRunningTasksInSeconds, 1500L);
        // Jobs still running when the wait returns are cancelled with cancel(true).
        List<LauncherWSMessageListenerRouter.QueuedMessageTask> queuedTasksStillRunning =
                LauncherWSMessageListenerRouter.getQueuedJobsStillRunning();
        if (queuedTasksStillRunning.size() > 0) {
            queuedTasksStillRunning.forEach(queuedMessageTask -> {
                queuedMessageTask.getTask().cancel(true);
            });
        }
    }

    private void shutdownSparkContext() {
        //shutdown the spark context
        final SparkSession sparkSession = SparkSessionLocator.currentSparkSessionIfPresent();
        if (sparkSession != null)
            sparkSession.sparkContext().stop();
    }

    private void shutdownExecutionContext() {
        SWLHExecutionContext currentExecutionContext = StreamingSparkLauncher.getCurrentExecutionContext();
        if (currentExecutionContext != null) {
            currentExecutionContext.shutdown();
        }
    }
}
