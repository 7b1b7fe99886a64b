/*
 * Starts at once and by default every 60 seconds removes completed tasks from the router and
 * cancels timed-out ones.
 */
package cloud.prirolix.spark.launcher.background.scheduled;

import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;

public class CompletedTasksRemover extends BackgroundRunnable {

    protected CompletedTasksRemover() {
    }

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
        LauncherWSMessageListenerRouter.removeCompletedAndCancelTimedOutTasks();
    }

}
