/*
 * Holds the state shared by the host and process contexts: the current token URL, the websocket
 * connection and the background tasks, along with the steps both use. A subclass attaches first;
 * startWSSession then sends its attach message and starts the background tasks it gets from the
 * global injector. When the websocket closes or errors, resetWSSession pings the server. If the
 * ping fails, it closes all connections, re-sends the attach message and pings again, with the
 * tries driven by Awaiter. The static getConfigurationContext builds the context that both
 * subclasses use from a token's session.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.GuiceInjectorFactory;
import cloud.prirolix.spark.launcher.background.PingPongAgentListener;
import cloud.prirolix.spark.launcher.background.scheduled.BackgroundRunnable;
import cloud.prirolix.spark.launcher.background.scheduled.CompletedTasksRemover;
import cloud.prirolix.spark.launcher.background.scheduled.RootConfigRefresher;
import cloud.prirolix.spark.launcher.background.scheduled.TokenRefresher;
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.Awaiter;
import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.core.model.PrincipalSession;
import com.tellario.core.model.TokenHolder;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.web.client.LoginResourceClient;
import com.tellario.util.RandomString;
import com.tellario.websocket.WebSocketConnectionSingleton;
import com.google.inject.Injector;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SparkLauncherExecutionContext implements TokenHolder {
    private static final Logger logger = LogManager.getLogger(SparkLauncherExecutionContext.class);

    /**
     * Set by each subclass's startWSSession; sending pings or attach messages needs it to be set
     * first.
     */
    protected WebSocketConnectionSingleton webSocketConnectionSingleton;

    /**
     * Built once in initBackgroundTasks as an unmodifiable list.
     */
    protected List<BackgroundRunnable> backgroundTasks;
    /**
     * Replaced when tokens are refreshed or reissued; getWebBaseUrl returns the latest value.
     */
    private WebBaseUrl webBaseUrl;

    public abstract ConfigurationContext getConfigurationContext();

    public SparkLauncherExecutionContext(WebBaseUrl webBaseUrl) {
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public WebBaseUrl getWebBaseUrl() {
        return this.webBaseUrl;
    }

    @Override
    public void refreshToken() {
        // try-with-resources closes the client even if the refresh throws.
        try (LoginResourceClient loginResourceClient = new LoginResourceClient()) {
            String authToken = loginResourceClient.refreshAndGetAuthToken();
            WebBaseUrl newWithRefreshedToken = this.webBaseUrl.createNewWithRefreshedToken(authToken);
            // The refreshed URL is wrapped in a new ImmutableWebBaseUrl, which replaces the old
            // one.
            this.webBaseUrl = new ImmutableWebBaseUrl(newWithRefreshedToken);
        }
    }

    protected void setWebBaseUrl(WebBaseUrl webBaseUrl) {
        this.webBaseUrl = webBaseUrl;
    }
    void initBackgroundTasks() {
        // Both subclasses return a null configuration context before attach, so this must run
        // after attach.
        backgroundTasks = getBackgroundTasks().collect(Collectors.toUnmodifiableList());
        // Each task is initialised with the configuration context and with this object.
        backgroundTasks.forEach(backgroundRunnable -> backgroundRunnable.init(this.getConfigurationContext(), this));
    }

    protected Stream<BackgroundRunnable> getBackgroundTasks() {
        Injector injector = GuiceInjectorFactory.getInjector();
        RootConfigRefresher configRefresher = injector.getInstance(RootConfigRefresher.class);
        TokenRefresher tokenRefresher = injector.getInstance(TokenRefresher.class);
        CompletedTasksRemover completedTasksRemover = injector.getInstance(CompletedTasksRemover.class);
        return Stream.of(configRefresher, tokenRefresher, completedTasksRemover);
    }

    abstract void attach();

    protected void startWSSession() {
        // The attach message goes out before the background tasks start.
        this.sendAttachMessage();
        this.initBackgroundTasks();
    }

    private final AtomicBoolean resetInProgress = new AtomicBoolean(false);
    public void resetWSSession() {
        // Only the first caller goes on; a concurrent call, for example onClose and onError firing
        // together, returns at once and does no reset.
        if (resetInProgress.compareAndSet(false, true)) {
            //Make sure it is set for a different thread that will call resetWSSession via listener.
            ConfigurationManager.setConfigurationContext(this.getConfigurationContext());
        } else {
            return;
        }

        try {
            logger.info("Starting to reset the session:");

            // Both values are in minutes and are passed to Awaiter.awaitUntil below as its two
            // durations.
            long tryPingForInMinutes = SparkCoreConfigurationManager.getTryPingForInMinutes();
            long pingIntervalInMinutes = SparkCoreConfigurationManager.getPingIntervalInMinutes();
            Awaiter.awaitUntil(this, x -> {
                // A pong that arrives in time means the connection still works, so nothing is
                // reset.
                boolean isSuccessful = this.sendPingMessage();
                if (isSuccessful) {
                    return true;
                }
                try {
                    // Closes every stored connection and then re-sends the attach message.
                    this.shutdown();
                    this.sendAttachMessage();//Send attach message.
                } catch (Throwable t1) {
                    logger.error("Error in exponential backoff while resetting the session", t1);
                    // A failure while closing or re-attaching returns false, the same result as a
                    // failed ping.
                    return false;
                }
                // This try succeeds only if a ping sent after the re-attach is answered.
                return this.sendPingMessage();
            }, Duration.ofMinutes(tryPingForInMinutes), Duration.ofMinutes(pingIntervalInMinutes));
        } catch (Throwable t) {
            logger.error("Error while resetting the session", t);
            // Errors are logged and rethrown; the finally block still runs.
            throw t;
        } finally {
            // Clears the context and the flag so that the next close or error can start a new
            // reset.
            ConfigurationManager.removeConfigurationContext();
            resetInProgress.set(false);
        }
    }

    protected abstract boolean sendPingMessage();

    protected boolean sendPingMessage(Models.PingPongAgentWSMessageBody pingPongMessageToSend) {
        // The random code ties the pong to this particular ping.
        String randomCode = RandomString.getRandomCode();
        pingPongMessageToSend.setPingUniqueId(randomCode);
        webSocketConnectionSingleton.send(this.getWebBaseUrl(), pingPongMessageToSend);

        Optional<Models.PingPongAgentWSMessageBody> returnedPingPongMessage;

        try {
            long waitForPongTimeOutInSeconds = SparkCoreConfigurationManager.getWaitForPongTimeOutInSeconds();
            // Blocks for up to the configured number of seconds, waiting for a pong that carries
            // the same code.
            returnedPingPongMessage = PingPongAgentListener.waitForPong(randomCode, waitForPongTimeOutInSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error(e);
            // Restores the interrupt flag so callers can see it; the ping counts as failed.
            Thread.currentThread().interrupt();
            return false;
        }
        // A missing pong within the timeout is reported as a failed ping.
        if (returnedPingPongMessage.isEmpty()) {
            logger.warn("A ping message from the Background Service to APIG didn't return the result in expected time");
            return false;
        }
        return true;
    }

    protected abstract void sendAttachMessage();

    public abstract List<SparkLauncherExecutionContext> getChildExecutionContexts();

    public static ConfigurationContext getConfigurationContext(WebBaseUrl webBaseUrl, String appCodePrefix) {
        PrincipalSession principalSession = PrincipalSession.parse(webBaseUrl.getSessionString());
        // Because only the instance code and consumer app code are kept, the id is the prefix plus
        // the reduced session's string, and every token for that instance and app yields the same
        // id.
        PrincipalSession stablePrincipalSession = new PrincipalSession(principalSession.getInstanceCode(), principalSession.getConsumerAppCode());//same config for all  sessions
        // The first argument is the context id; the instance and consumer app codes come from the
        // parsed session.
        ConfigurationContext configurationContext = new ConfigurationContext(appCodePrefix + stablePrincipalSession.toString(), principalSession.getInstanceCode(), principalSession.getConsumerAppCode(), String.format("%sNOT_VALID_BUCKET", "localdev-"));
        return configurationContext;
    }

    public void shutdown() {
        // resetWSSession calls this before re-sending the attach message.
        webSocketConnectionSingleton.closeAllConnectionsAndRemoveFromStore();
    }
}
