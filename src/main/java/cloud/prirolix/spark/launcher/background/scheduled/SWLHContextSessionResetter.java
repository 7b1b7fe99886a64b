/*
 * Every 600 seconds by default, after the inherited 60-second delay, resets the websocket session
 * of the current execution context and each of its child contexts. It does this only when no
 * queued jobs are still running.
 */
package cloud.prirolix.spark.launcher.background.scheduled;

import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;
import cloud.prirolix.spark.launcher.SWLHExecutionContext;
import cloud.prirolix.spark.launcher.SparkLauncherExecutionContext;
import cloud.prirolix.spark.launcher.StreamingSparkLauncher;

import com.tellario.core.model.identity.BasePrincipal;

import java.util.List;
import java.util.stream.Stream;

public class SWLHContextSessionResetter extends BackgroundRunnable {

    protected SWLHContextSessionResetter() {
    }

    @Override
    public void runInternal() {
        // The principal that run sets is removed before the sessions are reset, so the reset runs
        // without it.
        BasePrincipal.removeCurrentPrincipal();
        SWLHExecutionContext currentExecutionContext = StreamingSparkLauncher.getCurrentExecutionContext();
        assert currentExecutionContext != null;
        // Resetting only at zero running jobs keeps sessions that active jobs rely on untouched;
        // if jobs are running the reset waits for a later period.
        if (LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning() == 0L) {
            List<SparkLauncherExecutionContext> childExecutionContexts = currentExecutionContext.getChildExecutionContexts();
            // The parent context is reset first, then each child in list order.
            Stream.concat(Stream.of(currentExecutionContext), childExecutionContexts.stream()).forEach(SparkLauncherExecutionContext::resetWSSession);
        }
    }


    @Override
    protected long getDefaultPeriodBetweenSuccessiveExecutions() {
        return 600;
    }

}
