/*
 * Starts the agent process and holds its startup state for the rest of the agent. main stores a
 * single launcher instance in a static field and parses the command-line arguments into a
 * StreamingRunnerCommand. It then refreshes the command's auth token and builds an execution
 * context from the command's base URL and affinity label. That context is attached and its
 * WebSocket session is started, in that order. Other classes read the context and its base URL
 * through the static getters, so they depend on main having run first. Any startup failure is
 * logged and the Spark session is stopped rather than rethrown.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.SparkSessionLocator;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.tellario.aws.s3.S3URLStreamHandlerFactory;
import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.util.HttpUrlConnectionHelper;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.streaming.StreamingQuery;
import org.apache.spark.sql.streaming.Trigger;

import scala.Serializable;

public class StreamingSparkLauncher {
    public static final String APP_CODE_PREFIX = "spark-al-runner";
    public static final String MODULE_CLASS_NAME =
            "cloud.prirolix.spark.launcher.LauncherGuiceModule";

    static {
        // These needs to be done in static initializer to ensure it is done before anything else in main can be run.
        URL.setURLStreamHandlerFactory(new S3URLStreamHandlerFactory());
        HttpUrlConnectionHelper.setDefaultHostNameVerifier();
    }

    private static final Logger logger = LogManager.getLogger(StreamingSparkLauncher.class);
    /**
     * Set once by main; until then getCurrentExecutionContext returns null.
     */
    private static StreamingSparkLauncher streamingSparkLauncherWrapper;
    private StreamingRunnerCommand streamingRunnerCommand;
    /**
     * Stays null if parsing, token refresh or base URL lookup fails in init.
     */
    private SWLHExecutionContext sparkLauncherExecutionContext;

    public static SWLHExecutionContext getCurrentExecutionContext() {
        return streamingSparkLauncherWrapper != null ? streamingSparkLauncherWrapper.sparkLauncherExecutionContext
                : null;

    }

    public static void main(final String[] args) {
        // The instance is published before init runs, so a getter called during init sees a
        // wrapper whose context may still be null.
        streamingSparkLauncherWrapper = new StreamingSparkLauncher();
        streamingSparkLauncherWrapper.init(args);
    }

    private void init(String[] args) {
        try {
            streamingRunnerCommand = parseArgs(args);
            // The token is refreshed before the base URL is read and the context is built.
            streamingRunnerCommand.refreshAuthToken();
            ImmutableWebBaseUrl webBaseUrl = streamingRunnerCommand.getWebBaseUrl();
            this.sparkLauncherExecutionContext = new SWLHExecutionContext(webBaseUrl,
                    streamingRunnerCommand.getAffinityLabel());
            this.sparkLauncherExecutionContext.attach();
            this.sparkLauncherExecutionContext.startWSSession();
        }
        catch (Throwable t) {
            logger.error("An error while launching the agent", t);
            SparkSessionLocator.stopSparkSession();
        }
    }

    private static StreamingRunnerCommand parseArgs(final String[] args) {
        StreamingRunnerCommand streamingRunnerCommand = new StreamingRunnerCommand();
        // With unknown options accepted, unrecognised flags do not raise ParameterException.
        // Options bind only when they follow the command name returned by getCommandName.
        JCommander jCommander = JCommander.newBuilder().acceptUnknownOptions(true)
                .addCommand(streamingRunnerCommand.getCommandName(), streamingRunnerCommand).build();
        try {
            jCommander.parse(args);
            return streamingRunnerCommand;
        } catch (ParameterException ex) {
            logger.error("Exception while parsing the arguments", ex);
            String parsedCommand = jCommander.getParsedCommand();
            // Prints the usage of the command that was recognised before the failure, or the
            // exception's own usage text when no command was parsed.
            if (parsedCommand != null && !"".equals(parsedCommand)) {
                jCommander.usage(parsedCommand);
            } else {
                ex.usage();
            }
            System.exit(-1);
            // To satisfy compiler -- shouldn't reach here.
            return null;
        }
    }

    /**
     * Has no null check, so it may only be called after init has created the execution context.
     */
    public static WebBaseUrl getInitWebBaseUrl() {
        return streamingSparkLauncherWrapper.sparkLauncherExecutionContext.getWebBaseUrl();
    }

    public static class StreamingLauncherHelper implements Serializable {

        private static StreamingQuery startMockStreamReadToKeepAgentAlive(SparkSession sparkSession)
                throws TimeoutException {
            // Reads text lines from a socket source on localhost port 10009.
            Dataset<Row> load = sparkSession.readStream().format("socket")
                    .option("host", "localhost").option("port", 10009L).load();
            // The empty foreachBatch body discards every batch, and the one-hour processing-time
            // trigger starts a micro-batch at most once an hour. start returns the running query
            // and can throw TimeoutException.
            StreamingQuery streamingQuery = load.writeStream().foreachBatch((Dataset<Row> batchDF, Long batchId) -> {
            })
                    .trigger(Trigger.ProcessingTime(1L, TimeUnit.HOURS)).start();
            return streamingQuery;
        }
    }
}
