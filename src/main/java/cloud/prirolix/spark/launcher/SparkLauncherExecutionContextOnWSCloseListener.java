/*
 * Links a context's websocket to its reset logic. A close that carries a code and reason, or an
 * error, logs the event and calls resetWSSession on the context given at construction.
 */
package cloud.prirolix.spark.launcher;

import com.tellario.websocket.WebSocketOnCloseListener;

import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SparkLauncherExecutionContextOnWSCloseListener implements WebSocketOnCloseListener {
    private static final Logger logger = LogManager.getLogger(SparkLauncherExecutionContextOnWSCloseListener.class);

    private final SparkLauncherExecutionContext sparkLauncherExecutionContext;

    public SparkLauncherExecutionContextOnWSCloseListener(SparkLauncherExecutionContext sparkLauncherExecutionContext) {
        this.sparkLauncherExecutionContext = sparkLauncherExecutionContext;
    }

    @Override
    public void onClose() {
        //Intentionally empty; the session reset is triggered from onClose(int, String).
    }

    @Override
    public void onClose(int code, String reason) {
        // MessageFormat formats the code with locale grouping, so close code 1006 appears as
        // "1,006" in an English locale; the context is identified by its coordinate key.
        String format = MessageFormat.format("A websocket was closed with code: {0} and reason {1}\n The ConfigurationContext is :{2}", code, reason, this.sparkLauncherExecutionContext.getConfigurationContext().toCoordinateKey());
        logger.error(format);
        logger.info("Resetting the websocket session:");
        // Runs on the calling thread; resetWSSession sets the configuration context there itself.
        this.sparkLauncherExecutionContext.resetWSSession();
    }

    @Override
    public void onError(Throwable throwable) {
        logger.error("An error on websocket. Resetting the session", throwable);
        // If a close follows this error while the reset is still running, the second call returns
        // at once.
        this.sparkLauncherExecutionContext.resetWSSession();
    }
}
