/*
 * Callbacks for the phases of ShutdownManager.shutdown, each given the host status of that phase.
 * Every method does nothing by default, and the default interval of -1 turns progress reports off.
 */
package cloud.prirolix.spark.launcher.background.shutdown;

import com.tellario.spark.model.exec.SparkWebLauncherHost;

public interface ShutdownListener {
    default int getProgressInterval() {
        return -1;
    }

    default void onAlreadyInProgress(SparkWebLauncherHost.SWLHStatus swlhStatus) {
    }

    default void onStart(SparkWebLauncherHost.SWLHStatus swlhStatus) {
    }

    default void onProgress(SparkWebLauncherHost.SWLHStatus swlhStatus) {
    }

    default void onDone(SparkWebLauncherHost.SWLHStatus swlhStatus) {
    }
}
