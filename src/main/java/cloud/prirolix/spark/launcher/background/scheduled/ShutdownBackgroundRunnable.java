/*
 * Checks once a minute, starting at once, whether the agent has been idle longer than the
 * configured limit, and if so starts a shutdown. Running queued jobs count as activity and refresh
 * the last-active time before the check. When the limit is exceeded, a ShutdownManager is started
 * with a listener that reports the start and done statuses for this host through SWLHClient.
 */
package cloud.prirolix.spark.launcher.background.scheduled;

import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;
import cloud.prirolix.spark.launcher.background.shutdown.ShutdownListener;
import cloud.prirolix.spark.launcher.background.shutdown.ShutdownManager;
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;

import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.web.client.SWLHClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShutdownBackgroundRunnable extends BackgroundRunnable {

    private static final Logger logger = LogManager.getLogger(ShutdownBackgroundRunnable.class);

    @Override
    protected long getInitialDefaultDelay() {
        return 0;
    }

    @Override
    protected long getDefaultPeriodBetweenSuccessiveExecutions() {
        return 60;
    }

    @Override
    public void runInternal() {
        // Any running job moves the last-active time to now, so the idle duration never grows
        // while work is in progress.
        if (LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning() > 0) {
            ShutdownManager.updateLastActive();
        }
        shutdownIfInactive();
    }

    /**
     * Synchronized on the class, so two checks can never build shutdown managers at the same time.
     */
    private synchronized static void shutdownIfInactive() {
        long shutdownIfInactiveFor = SparkCoreConfigurationManager.getShutdownWaitIfInactiveForInSeconds();

        // A limit of zero or less turns off idle shutdown entirely, and this warning is logged on
        // every check.
        if (shutdownIfInactiveFor <= 0) {
            logger.warn("A continuous running agent configured explicitly. So, can't shutdown even if the agent is inactive");
            return;
        }
        long inactiveSeconds = ShutdownManager.getInactiveDuration().getSeconds();
        // Strictly greater: with a limit of 1800, an idle time of 1800 seconds waits and 1801
        // shuts down.
        if (inactiveSeconds > shutdownIfInactiveFor) {
            logAgentShutdownAttemptInfo(shutdownIfInactiveFor, inactiveSeconds);
            ShutdownManager shutdownManager = new ShutdownManager(new ShutdownListener() {

                @Override
                public void onStart(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                    updateExistingHostStatus(swlhStatus);
                }

                private void updateExistingHostStatus(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                    // The client is closed after each status update.
                    try (SWLHClient swlhClient = new SWLHClient()) {
                        // The host id comes from the principal that run set on this thread.
                        final Long currentSWLHId = getCurrentSWLHId();
                        SparkWebLauncherHost sparkWebLauncherHost =
                                SparkWebLauncherHost.createNewForStatusUpdate(currentSWLHId, swlhStatus);
                        int updateResult = swlhClient.updateExistingHostStatus(sparkWebLauncherHost);
                        assert updateResult > 0;
                    }
                }

                @Override
                public void onDone(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                    updateExistingHostStatus(swlhStatus);
                }

            });
            shutdownManager.shutdown();
        }
    }

    private static void logAgentShutdownAttemptInfo(long shutdownIfInactiveFor, long inactiveSeconds) {
        final Long currentSWLHId = getCurrentSWLHId();
        String infoMessage = String.format("Initiating shutdown of agent with ID [%d] since it has been inactive for more than %d seconds. [Inactivity duration: %d seconds]",
                currentSWLHId, shutdownIfInactiveFor, inactiveSeconds);
        logger.info(infoMessage);
    }

    /**
     * Reads the host id from the principal that run set on this thread.
     */
    private static Long getCurrentSWLHId() {
        final BasePrincipal basePrincipal = BasePrincipal.getCurrent();
        assert basePrincipal != null;
        return basePrincipal.getCurrentSWLHId();
    }

}
