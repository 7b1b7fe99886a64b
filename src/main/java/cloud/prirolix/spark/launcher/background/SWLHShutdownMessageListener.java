/*
 * Handles a shutdown command from the websocket by starting a ShutdownManager with a
 * ShutdownListener whose callbacks report back through this listener's send. The progress interval
 * comes from the command. Start, progress and already-in-progress callbacks each send SHUTDOWN
 * with the count of queued jobs still running. The done callback sends SHUTDOWN_ACK with a count
 * of zero.
 */
package cloud.prirolix.spark.launcher.background;

import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;
import cloud.prirolix.spark.launcher.background.shutdown.ShutdownListener;
import cloud.prirolix.spark.launcher.background.shutdown.ShutdownManager;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.model.exec.ws.messaging.command.SWLHShutDownResultVO;
import com.tellario.spark.model.exec.ws.messaging.command.SWLHShutdownCommandVO;
import com.tellario.spark.model.exec.ws.messaging.status.SWLHStatusVO;

import org.jetbrains.annotations.NotNull;

public class SWLHShutdownMessageListener extends BackgroundWebSocketMessageListener<SWLHShutdownCommandVO> {

    @Override
    public void onMessageInternal(SWLHShutdownCommandVO swlhShutdownCommandVO) {
        // The listener is built first because the manager takes it at construction; shutdown then
        // drives its callbacks.
        final ShutdownListener shutdownListener = getShutdownListener(swlhShutdownCommandVO, this);
        ShutdownManager shutdownManager = new ShutdownManager(shutdownListener);
        shutdownManager.shutdown();
    }

    @NotNull
    private ShutdownListener getShutdownListener(SWLHShutdownCommandVO swlhShutdownCommandVO, SWLHShutdownMessageListener self) {
        final ShutdownListener shutdownListener = new ShutdownListener() {
            @Override
            public int getProgressInterval() {
                // The manager reads this value as the interval between progress callbacks, taken
                // as given from the command.
                return swlhShutdownCommandVO.getStatusUpdateIntervalInSeconds();
            }

            @Override
            public void onAlreadyInProgress(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                // A second command during a shutdown gets the same SHUTDOWN reply as a fresh
                // start, so the sender sees one consistent status.
                self.send(new SWLHStatusVO(
                        SparkWebLauncherHost.SWLHStatus.SHUTDOWN
                        , LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning()
                ));
            }

            @Override
            public void onStart(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                self.send(new SWLHStatusVO(
                        SparkWebLauncherHost.SWLHStatus.SHUTDOWN
                        , LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning()
                ));
            }

            @Override
            public void onProgress(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                self.send(new SWLHStatusVO(
                        SparkWebLauncherHost.SWLHStatus.SHUTDOWN
                        , LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning()
                ));
            }

            @Override
            public void onDone(SparkWebLauncherHost.SWLHStatus swlhStatus) {
                // By the time shutdown finishes no jobs are reported as running, so the count is
                // fixed at zero rather than queried.
                self.send(new SWLHStatusVO(
                        SparkWebLauncherHost.SWLHStatus.SHUTDOWN_ACK
                        , 0L
                ));
            }
        };
        return shutdownListener;
    }

    @Override
    public Models.WebSocketMessageBody getErrorBody() {
        // An empty shutdown result is the body used when handling fails.
        return new SWLHShutDownResultVO();
    }

}
