/*
 * Sends a SHUTDOWN_ACK status for one host id to the web service when run. ShutdownManager
 * registers it as a JVM shutdown hook, so the acknowledgement goes out while the process exits
 * after System.exit.
 */
package cloud.prirolix.spark.launcher.background.shutdown;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.web.client.SWLHClient;

public class ShutdownHookRunnable implements Runnable {
    private final ConfigurationContext configurationContext;
    private final long swlhId;
    private final WebBaseUrl webBaseUrl;

    public ShutdownHookRunnable(ConfigurationContext configurationContext,
                                long swlhId,
                                WebBaseUrl webBaseUrl) {
        this.configurationContext = configurationContext;
        this.swlhId = swlhId;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public void run() {
        // Try-with-resources closes the client even if the status update throws.
        try (SWLHClient swlhClient = new SWLHClient(this.webBaseUrl)) {
            SparkWebLauncherHost sparkWebLauncherHost = SparkWebLauncherHost.createNewForStatusUpdate(this.swlhId,
                    SparkWebLauncherHost.SWLHStatus.SHUTDOWN_ACK);
            int updateResult = swlhClient.updateExistingHostStatus(sparkWebLauncherHost);
            // This is checked only when assertions are enabled; otherwise a zero result passes
            // silently.
            assert updateResult > 0;
        }
    }
}
