/*
 * Base class for agent-side WebSocket listeners. For each message, onMessage builds a principal
 * from the message's access token and the launcher's initial base URL. It stores the message, the
 * execution kind and any executing job as principal properties, and opens a config scope holding
 * the subclass's job-level config. It then makes sure a Spark session exists and hands the body to
 * the subclass's onMessageInternal. For versioned bodies it may first rebuild the base URL with
 * bi-temporal and time-label headers, and it fetches the current version before dispatch. Any
 * throwable becomes the subclass's error body, filled with validation errors plus a stack-trace
 * entry, and is sent over the shared launcher connection. The finally block clears the current
 * Spark session and principal after every message, failed ones included.
 */
package cloud.prirolix.spark.launcher.background;

import cloud.prirolix.spark.GuiceInjectorFactory;
import cloud.prirolix.spark.SparkSessionLocator;
import cloud.prirolix.spark.SparkSessionWrapper;
import cloud.prirolix.spark.launcher.LauncherWSConnectionSingleton;
import cloud.prirolix.spark.launcher.StreamingSparkLauncher;
import cloud.prirolix.spark.launcher.config.SectionalRootConfigProvider;
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;
import cloud.prirolix.spark.persistence.filter.CurrentFilterService;

import com.tellario.core.model.ErrorCodeConstants;
import com.tellario.core.model.ErrorCodes;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.ValidationError;
import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.core.model.ValidationException;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.versioning.BaseVersion;
import com.tellario.core.model.identity.AppExecutionContextType;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.BasePrincipalHelper;
import com.tellario.core.model.identity.CustomSWLHPrincipal;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.ws.messaging.JobExecutingMessageBody;
import com.tellario.spark.model.exec.ws.messaging.VersionedWebSocketMessageBody;
import com.tellario.spark.web.client.ContextApplicationUserResourceClient;
import com.tellario.util.ExceptionUtil;
import com.tellario.util.RandomString;
import com.tellario.websocket.WebSocketMessageListener;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BackgroundWebSocketMessageListener<T extends Models.WebSocketMessageBody>
        extends WebSocketMessageListener<T> {
    private static final Logger logger =
            LogManager.getLogger(BackgroundWebSocketMessageListener.class);
    /**
     * Resolved once in the constructor, so the Guice injector must be ready before any listener is
     * created.
     */
    private final LauncherWSConnectionSingleton webSocketConnectionSingleton;

    public BackgroundWebSocketMessageListener() {
        webSocketConnectionSingleton = GuiceInjectorFactory.getInjector()
                .getInstance(LauncherWSConnectionSingleton.class);
    }

    @Override
    public void onMessage(final Models.WebSocketMessage<T> webSocketMessage) {
        try {
            // Relies on StreamingSparkLauncher having finished init, because it starts from the
            // launcher's initial base URL.
            WebBaseUrl currentWebBaseUrl = getWebBaseUrl(webSocketMessage);
            // TimeZone.getTimeZone falls back to GMT for an unrecognised zone id.
            TimeZone operatingTimeZone =
                    TimeZone.getTimeZone(SparkCoreConfigurationManager.getOperatingTimeZone());
            Locale operatingLocale =
                    Locale.forLanguageTag(SparkCoreConfigurationManager.getOperatingLocale());
            final CustomSWLHPrincipal currentPrincipal = new CustomSWLHPrincipal(currentWebBaseUrl,
                    operatingTimeZone.toZoneId(), operatingLocale);
            // Set before the lines below, so BasePrincipal.getCurrent returns this message's
            // principal.
            BasePrincipal.setCurrentPrincipal(currentPrincipal);
            T webSocketMessageBody = webSocketMessage.getWebSocketMessageBody();

            // Subclasses may override this hook; the default supplies an empty Config.
            Config jobLevelConfig = getJobLevelConfig(webSocketMessageBody);

            BasePrincipal basePrincipal = BasePrincipal.getCurrent();
            basePrincipal.setProperty("spark.core.current_ws_message",
                    webSocketMessage);
            basePrincipal.setProperty("CURRENT_EXECUTION_WEB_OR_AGENT_KEY",
                    AppExecutionContextType.AGENT);

            // Stored only for job-executing bodies.
            if (webSocketMessageBody instanceof JobExecutingMessageBody) {
                JobExecutingMessageBody jobExecutingMessageBody =
                        (JobExecutingMessageBody) webSocketMessageBody;
                basePrincipal.setProperty("CURRENT_EXECUTING_JOB",
                        jobExecutingMessageBody);
            }

            // try-with-resources closes the provider, and the Spark wrapper inside it, before the
            // catch block runs. Error handling therefore runs outside the job-level config scope.
            try (SectionalRootConfigProvider sectionalRootConfigProvider =
                    new SectionalRootConfigProvider(jobLevelConfig)) {
                // Versioning steps run only for VersionedWebSocketMessageBody messages; other
                // bodies go straight to the Spark session and dispatch.
                if (webSocketMessageBody instanceof VersionedWebSocketMessageBody) {
                    // Read inside the provider scope, so the job-level config can take part.
                    Config biTemporalProps = SparkCoreConfigurationManager.getBiTemporalConfig();
                    String currentEffectiveTimeLabel =
                            SparkCoreConfigurationManager.getEffectiveTimeLabel();
                    // The URL is rebuilt only when there are bi-temporal properties or a time
                    // label. Otherwise the URL from getWebBaseUrl is used unchanged.
                    if (!biTemporalProps.isEmpty() || currentEffectiveTimeLabel != null) {
                        // Keys compare case-insensitively. For example, an existing header
                        // "TIMELABEL" is replaced by the put of "timeLabel" rather than kept
                        // beside it.
                        final TreeMap<String, String> map =
                                new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                        map.putAll(currentWebBaseUrl.getHeaders());
                        if (!biTemporalProps.isEmpty()) {
                            // The config is turned into JSON and then URL-safe Base64 so it can
                            // travel as a header value.
                            map.put("biTemporalProps",
                                    SerDeHelper.getBase64EncodedURLSafe(
                                            SerDeHelper.convertConfToJsonFormat(biTemporalProps)));
                        }
                        if (currentEffectiveTimeLabel != null) {
                            map.put("timeLabel", currentEffectiveTimeLabel);
                        }
                        if (webSocketMessageBody instanceof JobExecutingMessageBody) {
                            JobExecutingMessageBody jobExecutingMessageBody =
                                    (JobExecutingMessageBody) webSocketMessageBody;
                            // currentJobId is added only when the job body carries a job VO.
                            if (jobExecutingMessageBody.getJobVO() != null) {
                                map.put("currentJobId",
                                        String.valueOf(jobExecutingMessageBody.getJobVO().getJobId()));
                            }
                        }
                        // Build the latest refreshed weburl
                        currentWebBaseUrl = new SparkWebVersionedBaseUrl(
                                currentWebBaseUrl.getAuthToken(), currentWebBaseUrl.getBaseUrl(),
                                currentWebBaseUrl.getWsBaseUrl(), map,
                                currentWebBaseUrl.getCookies(),
                                ((VersionedWebSocketMessageBody) webSocketMessageBody)
                                        .getRootDAGContextId(),
                                ((VersionedWebSocketMessageBody) webSocketMessageBody)
                                        .getVersionTagId(),
                                ((VersionedWebSocketMessageBody) webSocketMessageBody)
                                        .getVersionId());
                        // This property is set only when the URL was rebuilt here.
                        basePrincipal.setProperty("zsaws.webBaseUrl",
                                currentWebBaseUrl);
                    }

                    ContextApplicationUserResourceClient applicationUserResourceClient =
                            new ContextApplicationUserResourceClient(currentWebBaseUrl);
                    // Uses the possibly rebuilt URL, so this request carries the added headers.
                    BaseVersion currentVersion = applicationUserResourceClient.getCurrentVersion();
                    basePrincipal.setProperty("dagp.user.currentversion",
                            currentVersion);
                    // A new random key is stored for each message before the filter service is
                    // initialised.
                    basePrincipal.setProperty("spark.core.current_filter_resolution_key",
                            RandomString.getRandomCode());
                    CurrentFilterService.initAndGetForCurrentWSOperation();
                }

                // The Spark session is created or reused before dispatch, and the wrapper is
                // closed whether onMessageInternal returns or throws.
                try (SparkSessionWrapper sparkSessionWrapper = new SparkSessionWrapper()) {
                    SparkSessionLocator.createOrGetCurrentSparkSession();
                    this.onMessageInternal(webSocketMessage);
                }
            }
        } catch (Throwable throwable) {
            // Each subclass supplies its own error body type; a chunked body is marked EOF.
            Models.WebSocketMessageBody
                    errorBody = getErrorBody();

            if (errorBody instanceof Models.ChunkedWebSocketMessageBody) {
                ((Models.ChunkedWebSocketMessageBody) errorBody).setChunkType(Models.ChunkType.EOF);
            }

            List<ValidationError> validationErrorList;

            // The order of the checks matters. A blank message wins over ValidationException, so a
            // ValidationException without a message gets the stock unknown error instead of its
            // own list. Example: a RuntimeException "x" with a cause whose message is "y" reports
            // "y".
            if (throwable instanceof InvocationTargetException) {
                Throwable targetException =
                        ((InvocationTargetException) throwable).getTargetException();
                validationErrorList = Collections.singletonList(new ValidationError(
                        ErrorCodeConstants.UNKNOWN_ERROR_CODE, targetException.getLocalizedMessage()));
            } else if (StringUtils.isBlank(throwable.getLocalizedMessage())) {
                validationErrorList = Collections.singletonList(
                        ErrorCodes.getError(ErrorCodeConstants.UNKNOWN_ERROR_CODE));
            } else if (throwable instanceof ValidationException) {
                validationErrorList =
                        ((ValidationException) throwable).getErrors().getErrors();
            } else if (throwable instanceof RuntimeException && throwable.getCause() != null) {
                validationErrorList =
                        Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                                throwable.getCause().getLocalizedMessage()));
            } else {
                validationErrorList =
                        Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                                throwable.getLocalizedMessage()));
            }
            // The full stack trace is always appended as the last error entry.
            final ValidationError validationErrorExceptionStackTrace = new ValidationError(
                    ErrorCodeConstants.UNKNOWN_ERROR_CODE, ExceptionUtil.getStackTraceAsString(throwable));
            List<ValidationError> allValidationErrorsIncludingStacktrace =
                    Stream.concat(validationErrorList.stream(),
                            Stream.of(validationErrorExceptionStackTrace))
                            .collect(Collectors.toUnmodifiableList());
            errorBody.setErrors(new ValidationErrorCollection(
                    allValidationErrorsIncludingStacktrace));
            // The error is sent before logging, while the principal is still set.
            this.send(errorBody);

            // Runs before the finally block, so the operations key still comes from this message's
            // principal.
            logger.error("Exception while trying to process a message with operations key: " +
                    BasePrincipalHelper.getCurrentWSMessageOperationsKey(), throwable);
        } finally {
            // Runs after the catch block as well, so the error path still sees the session and
            // principal.
            SparkSessionLocator.clearCurrentSession();
            BasePrincipal.removeCurrentPrincipal();
        }
    }

    protected Config getJobLevelConfig(T t) {
        return ConfigFactory.empty();
    }

    /**
     * Refreshes the launcher's initial URL with the auth token taken from the header's access
     * token and the header's session string. For versioned bodies it also adds the root DAG
     * context id, version tag id and version id.
     */
    private WebBaseUrl getWebBaseUrl(Models.WebSocketMessage<T> webSocketMessage) {
        Models.WebSocketMessageHeader webSocketMessageHeader =
                webSocketMessage.getWebSocketMessageHeader();
        String accessToken = webSocketMessageHeader.getAccessToken();

        String authToken = WebBaseUrl.getAuthToken(accessToken);
        WebBaseUrl initWebBaseUrl = StreamingSparkLauncher.getInitWebBaseUrl();
        WebBaseUrl currentWebBaseUrl = initWebBaseUrl.createNewWithRefreshedToken(authToken,
                webSocketMessageHeader.getSessionString());

        if (!(webSocketMessage.getWebSocketMessageBody() instanceof VersionedWebSocketMessageBody)) {
            return currentWebBaseUrl;
        }

        VersionedWebSocketMessageBody versionedWebSocketMessageBody =
                (VersionedWebSocketMessageBody) webSocketMessage.getWebSocketMessageBody();
        return new SparkWebVersionedBaseUrl(currentWebBaseUrl,
                versionedWebSocketMessageBody.getRootDAGContextId(),
                versionedWebSocketMessageBody.getVersionTagId(),
                versionedWebSocketMessageBody.getVersionId());
    }

    /**
     * All outgoing messages go through the single injected launcher connection.
     */
    protected <U extends Models.WebSocketMessageBody> void send(U wsMessageBody) {
        this.webSocketConnectionSingleton.send(wsMessageBody);
    }

    /**
     * The default unwraps the body; subclasses may override it to read the header too.
     */
    public void onMessageInternal(Models.WebSocketMessage<T> webSocketMessage) {
        onMessageInternal(webSocketMessage.getWebSocketMessageBody());
    }

    public abstract void onMessageInternal(T webSocketMessageBody);

    public abstract Models.WebSocketMessageBody getErrorBody();

    /**
     * Echoes the message to stdout and sends it to the peer as the only entry in a fresh error
     * body, under UNKNOWN_ERROR_CODE.
     */
    protected void printAndSendMessage(final String startMessage) {
        System.out.println(startMessage);
        Models.WebSocketMessageBody errorBodyStart = getErrorBody();

        errorBodyStart.setErrors(new ValidationErrorCollection(
                Collections.singletonList(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE,
                        startMessage))));
        this.send(errorBodyStart);
    }

    /**
     * Subclasses may override this; the default ignores cancellations.
     */
    public void onCancel(Models.WebSocketMessage webSocketMessage) {
        // Do nothing
    }
}
