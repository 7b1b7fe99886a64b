/*
 * Answers a status check by sending one status message. The status is SHUTDOWN while
 * ShutdownManager reports a shutdown in progress and ALIVE otherwise. The message also carries the
 * count of queued jobs still running.
 */
package cloud.prirolix.spark.launcher.background;

import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;
import cloud.prirolix.spark.launcher.background.shutdown.ShutdownManager;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.model.exec.ws.messaging.status.SWLHStatusCheckVO;
import com.tellario.spark.model.exec.ws.messaging.status.SWLHStatusVO;

import org.apache.commons.lang3.NotImplementedException;

public class SWLHStatusCheckMessageListener extends BackgroundWebSocketMessageListener<SWLHStatusCheckVO> {

    @Override
    public void onMessageInternal(SWLHStatusCheckVO swlhStatusCheckVO) {
        SWLHStatusVO swlhStatusVO = new SWLHStatusVO();
        // The status is read from ShutdownManager's shared state, so a shutdown started by a
        // command or by the inactivity check shows here.
        SparkWebLauncherHost.SWLHStatus currentStatus = ShutdownManager.isShutdownInProgress()
                ? SparkWebLauncherHost.SWLHStatus.SHUTDOWN : SparkWebLauncherHost.SWLHStatus.ALIVE;
        swlhStatusVO.setSwlhStatus(currentStatus);
        swlhStatusVO.setNumberOfTasksRunning(LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning());
        send(swlhStatusVO);
    }

    @Override
    public Models.WebSocketMessageBody getErrorBody() {
        // No error body is defined, so asking for one throws instead of returning a value.
        throw new NotImplementedException("");
    }
}
