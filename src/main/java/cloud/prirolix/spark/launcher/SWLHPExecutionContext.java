/*
 * Attaches one consumer-app process under a host that is already attached, identified by the host
 * id passed in by SWLHExecutionContext, and then opens its websocket session for job work. attach
 * registers a process record with the server and logs the start and the completion with the
 * consumer app code. It then derives the configuration context from the same token and creates the
 * injector with it. startWSSession must follow attach: it registers listeners for terminal
 * sessions, previews, job execution, status checks, shutdown commands and ping-pong, hooks filter
 * progress into the default broker, then sends the attach message and starts the base background
 * tasks.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.GuiceInjectorFactory;
import cloud.prirolix.spark.background.ExecuteJobMessageListener;
import cloud.prirolix.spark.background.PreviewSparkReadFilterObjectsMessageListener;
import cloud.prirolix.spark.background.PreviewTransformFilterMessageListener;
import cloud.prirolix.spark.launcher.background.FilterProgressLogger;
import cloud.prirolix.spark.launcher.background.PingPongAgentListener;
import cloud.prirolix.spark.launcher.background.SWLHShutdownMessageListener;
import cloud.prirolix.spark.launcher.background.SWLHStatusCheckMessageListener;
import cloud.prirolix.spark.launcher.background.StartUserTerminalSessionMessageListener;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.Messaging;
import com.tellario.core.model.PrincipalSession;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.LogMessageType;
import com.tellario.spark.model.exec.SWLHPConfigurationContextVO;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.model.exec.SparkWebLauncherHostWebProcess;
import com.tellario.spark.model.exec.ws.messaging.ConsumerAppSWLHReceiverAttachVO;
import com.tellario.spark.model.exec.ws.messaging.ExecuteJobVO;
import com.tellario.spark.model.exec.ws.messaging.FilterProgressVO;
import com.tellario.spark.model.exec.ws.messaging.PreviewSparkReadFilterObjectsVO;
import com.tellario.spark.model.exec.ws.messaging.PreviewTransformFilterVO;
import com.tellario.spark.model.exec.ws.messaging.StartUserTerminalSessionVO;
import com.tellario.spark.model.exec.ws.messaging.command.SWLHShutdownCommandVO;
import com.tellario.spark.model.exec.ws.messaging.status.SWLHStatusCheckVO;
import com.tellario.spark.web.client.SWLHClient;
import com.tellario.util.ProcessUtil;
import com.tellario.websocket.WebSocketConnectionSingleton;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class SWLHPExecutionContext extends SparkLauncherExecutionContext {

    /**
     * Id of the parent host; it goes into the process record sent in attach.
     */
    private final long swlhId;
    /**
     * The server's reply to the process attach; only its SWLHP id is read, for the completion log.
     */
    private SWLHPConfigurationContextVO swlhpConfigurationContextVO;
    /**
     * Null until attach runs; startWSSession and the background tasks read it.
     */
    private ConfigurationContext configurationContext;

    public SWLHPExecutionContext(WebBaseUrl webBaseUrl, long swlhId) {
        super(webBaseUrl);
        this.swlhId = swlhId;
    }

    @Override
    public ConfigurationContext getConfigurationContext() {
        return this.configurationContext;
    }

    public static ConfigurationContext getConfigurationContext(WebBaseUrl webBaseUrl) {
        // The "process-" suffix keeps each child's context id distinct from the host's, which uses
        // "spark-al-runner-" alone.
        String appCodePrefix = "spark-al-runner-process-";
        return getConfigurationContext(webBaseUrl, appCodePrefix);
    }

    @Override
    void attach() {
        // Unlike the host, the child keeps its token, because the server reply does not replace
        // the URL.
        WebBaseUrl webBaseUrl = this.getWebBaseUrl();

        SWLHClient launcherHostManagerResourceClient = new SWLHClient(webBaseUrl);

        PrincipalSession principalSession = PrincipalSession.parse(webBaseUrl);
        WSLogger.log(webBaseUrl, LogMessageType.AGENT_PROCESS_ATTACH_STARTED, ImmutablePair.of("consumerAppCode", principalSession.getConsumerAppCode()));

        // Reports this process as ALIVE under swlhId, with the local process identification; the
        // other fields are passed as null or an empty string.
        SparkWebLauncherHostWebProcess sparkWebLauncherHostWebProcess = new SparkWebLauncherHostWebProcess(null, "", null, swlhId, SparkWebLauncherHost.SWLHStatus.ALIVE.getValue(), null, ProcessUtil.getProcessIdentification());
        this.swlhpConfigurationContextVO = launcherHostManagerResourceClient.attachExistingHostProcessForConsumerApp(sparkWebLauncherHostWebProcess);

        // Logged only after the server call returns, so if the attach throws, only the started
        // entry is written.
        WSLogger.log(webBaseUrl, LogMessageType.AGENT_PROCESS_ATTACH_COMPLETED, ImmutablePair.of("consumerAppCode", principalSession.getConsumerAppCode()), ImmutablePair.of("SWLHP_ID", this.swlhpConfigurationContextVO.getSWLHPId()));
        ConfigurationContext configurationContext = SWLHPExecutionContext.getConfigurationContext(webBaseUrl);
        this.configurationContext = configurationContext;
        // Creates an injector with this child's context; startWSSession later reads the injector
        // through GuiceInjectorFactory.getInjector.
        GuiceInjectorFactory.createInjector("cloud.prirolix.spark.launcher.LauncherGuiceModule", configurationContext);

    }

    @Override
    public void startWSSession() {
        // Set for the calling thread while listeners and tasks are set up, and removed at the end.
        ConfigurationManager.setConfigurationContext(this.getConfigurationContext());

        Injector guiceInjector = GuiceInjectorFactory.getInjector();
        this.webSocketConnectionSingleton = guiceInjector.getInstance(WebSocketConnectionSingleton.class);

        // Each registration binds one incoming message type to a listener class.
        this.webSocketConnectionSingleton.listen(StartUserTerminalSessionVO.class, StartUserTerminalSessionMessageListener.class);
        this.webSocketConnectionSingleton.listen(PreviewTransformFilterVO.class, PreviewTransformFilterMessageListener.class);
        this.webSocketConnectionSingleton.listen(ExecuteJobVO.class, ExecuteJobMessageListener.class);
        this.webSocketConnectionSingleton.listen(PreviewSparkReadFilterObjectsVO.class, PreviewSparkReadFilterObjectsMessageListener.class);
        this.webSocketConnectionSingleton.listen(SWLHStatusCheckVO.class, SWLHStatusCheckMessageListener.class);
        this.webSocketConnectionSingleton.listen(SWLHShutdownCommandVO.class, SWLHShutdownMessageListener.class);

        // Pongs for the pings sent by sendPingMessage arrive through this listener.
        this.webSocketConnectionSingleton.listen(Models.PingPongSWLHP.class, PingPongAgentListener.PingPongSWLHPListener.class);

        // A close or error on this child's connection resets only this child's session.
        this.webSocketConnectionSingleton.listen(new SparkLauncherExecutionContextOnWSCloseListener(this));
        FilterProgressLogger filterProgressLogger = guiceInjector.getInstance(FilterProgressLogger.class);
        // Progress messages published as FilterProgressVO on the default broker reach the injected
        // logger.
        Messaging.SingletonBroker.DEFAULT.register(FilterProgressVO.class, filterProgressLogger);
        // Sends the attach message and starts the three base background tasks.
        super.startWSSession();

        ConfigurationManager.removeConfigurationContext();
    }

    @Override
    protected boolean sendPingMessage() {
        // Uses the SWLHP ping type so that its pong matches the listener registered in
        // startWSSession.
        return super.sendPingMessage(new Models.PingPongSWLHP());
    }

    @Override
    protected void sendAttachMessage() {
        ConsumerAppSWLHReceiverAttachVO consumerAppSWLHReceiverAttachVO = new ConsumerAppSWLHReceiverAttachVO();
        // Requires startWSSession to have set webSocketConnectionSingleton first.
        this.webSocketConnectionSingleton.send(this.getWebBaseUrl(), consumerAppSWLHReceiverAttachVO);
    }

    @Override
    public List<SparkLauncherExecutionContext> getChildExecutionContexts() {
        // Returns a new empty list on each call, since a process context has no children.
        return new ArrayList<>();
    }
}
