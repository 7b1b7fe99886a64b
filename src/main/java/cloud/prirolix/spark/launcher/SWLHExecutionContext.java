/*
 * Attaches this process as a host and creates one child SWLHPExecutionContext for each access
 * token the server returns. The expected order is attach, then startWSSession. attach swaps in the
 * reissued host token, builds the children, attaches them and creates the injector. startWSSession
 * registers the host's websocket listeners, sends its attach message, starts its background tasks
 * and then starts each child's session. The host and its children get their injector from
 * GuiceInjectorFactory and set the thread's ConfigurationManager context around setup.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.GuiceInjectorFactory;
import cloud.prirolix.spark.launcher.background.PingPongAgentListener;
import cloud.prirolix.spark.launcher.background.scheduled.BackgroundRunnable;
import cloud.prirolix.spark.launcher.background.scheduled.SWLHContextSessionResetter;
import cloud.prirolix.spark.launcher.background.scheduled.ShutdownBackgroundRunnable;
import cloud.prirolix.spark.launcher.config.RootConfigProvider;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.PrincipalSession;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.LogMessageType;
import com.tellario.spark.model.exec.SparkWebLauncherHostAttachResultVO;
import com.tellario.spark.model.exec.ws.messaging.SWLHSparkStreamingReceiverAttachVO;
import com.tellario.spark.web.client.LoginResourceClient;
import com.tellario.spark.web.client.SWLHClient;
import com.tellario.util.StringUtils;
import com.tellario.websocket.WebSocketConnectionSingleton;
import com.google.inject.Injector;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SWLHExecutionContext extends SparkLauncherExecutionContext {
    /**
     * Holds the server's attach response; it is null until attach runs.
     */
    private SparkWebLauncherHostAttachResultVO sparkWebLauncherHostAttachResultVO;

    private ConfigurationContext configurationContext;

    /**
     * Holds one child per returned access token, built in attach; it is null before then, which is
     * also what getChildExecutionContexts returns.
     */
    private List<SparkLauncherExecutionContext> swlhpExecutionContexts;

    /**
     * Starts as the value passed to the constructor; attach may replace a blank value with the
     * label the server holds.
     */
    private String affinityLabel;

    public SWLHExecutionContext(WebBaseUrl webBaseUrl, String affinityLabel) {
        super(webBaseUrl);
        this.affinityLabel = affinityLabel;
    }

    public String getAffinityLabel() {
        return affinityLabel;
    }

    @Override
    public ConfigurationContext getConfigurationContext() {
        return this.configurationContext;
    }

    /**
     * The prefix "spark-al-runner-" keeps the host's context id apart from each child's, whose
     * prefix adds "process-", even for the same instance and consumer app.
     */
    public static ConfigurationContext getConfigurationContext(WebBaseUrl webBaseUrl) {
        String appCodePrefix = "spark-al-runner-";
        return getConfigurationContext(webBaseUrl, appCodePrefix);
    }


    @Override
    protected Stream<BackgroundRunnable> getBackgroundTasks() {
        // Reads the global injector, so this must run after attach has created it.
        Injector injector = GuiceInjectorFactory.getInjector();
        SWLHContextSessionResetter swlhContextSessionResetter = injector.getInstance(SWLHContextSessionResetter.class);
        ShutdownBackgroundRunnable shutdownBackgroundRunnable = injector.getInstance(ShutdownBackgroundRunnable.class);
        // Adds two host-only tasks after the three base tasks, giving five tasks here against
        // three in each child.
        return Stream.concat(super.getBackgroundTasks(), Stream.of(swlhContextSessionResetter, shutdownBackgroundRunnable));
    }

    @Override
    void attach() {
        // Set before any client call so that configuration lookups during attach have a root
        // provider.
        ConfigurationManager.setRootConfigProvider(new RootConfigProvider());

        System.out.println("Started attaching self to the base url: " + this.getWebBaseUrl().getBaseUrl());
        SWLHClient swlhClient = new SWLHClient(this.getWebBaseUrl());
        // Parsed from the token given at startup, before that token is replaced, so both session
        // checks below reflect the original session.
        PrincipalSession principalSession = PrincipalSession.parse(this.getWebBaseUrl());
        if (principalSession.isSWLH()) {
            WSLogger.log(this.getWebBaseUrl(), LogMessageType.AGENT_ATTACH_STARTED);
        }
        this.sparkWebLauncherHostAttachResultVO = swlhClient.attachAndGetAccessTokens(this.getAffinityLabel());
        // Java evaluates the assert below only when assertions are enabled in the JVM.
        if (!principalSession.isSWLH()) {
            assert this.sparkWebLauncherHostAttachResultVO.getSparkWebLauncherHost().getAffinityLabel().equals(this.getAffinityLabel());
        } else {
            // For an SWLH session with no label given, for example the default empty -label, the
            // host adopts the label the server returned.
            if (StringUtils.isBlank(this.getAffinityLabel())) {
                this.affinityLabel = this.sparkWebLauncherHostAttachResultVO.getSparkWebLauncherHost().getAffinityLabel();
            }
        }
        // From here on the host uses the reissued token, so the completion log and the
        // configuration context below both use the new URL.
        this.setWebBaseUrl(new TokenConverter().convert(this.sparkWebLauncherHostAttachResultVO.getReissuedSWLHToken()));
        WSLogger.log(this.getWebBaseUrl(), LogMessageType.AGENT_ATTACH_COMPLETED);
        // The Long is unboxed when it is passed to each SWLHPExecutionContext constructor, so a
        // null host id would throw NullPointerException there.
        Long swlhId = this.sparkWebLauncherHostAttachResultVO.getSparkWebLauncherHost().getId();
        this.swlhpExecutionContexts =
                this.sparkWebLauncherHostAttachResultVO.getAccessToken().stream()
                        .map(consumerAppSwlhToken -> new TokenConverter().convert(consumerAppSwlhToken))
                        .map(webBaseUrl -> new SWLHPExecutionContext(webBaseUrl, swlhId))
                        .collect(Collectors.toList());

        // Derived from the reissued URL and stored before the children attach.
        this.configurationContext = SWLHExecutionContext.getConfigurationContext(this.getWebBaseUrl());
        // Each child attaches and creates an injector with its own context before the host's
        // injector is created on the next line.
        this.swlhpExecutionContexts.forEach(SparkLauncherExecutionContext::attach);
        GuiceInjectorFactory.createInjector("cloud.prirolix.spark.launcher.LauncherGuiceModule", this.configurationContext);
    }

    @Override
    public void startWSSession() {
        // Set on the calling thread so that the injector lookups and listener setup below see the
        // host's configuration.
        ConfigurationManager.setConfigurationContext(this.getConfigurationContext());

        Injector guiceInjector = GuiceInjectorFactory.getInjector();
        this.webSocketConnectionSingleton = guiceInjector.getInstance(WebSocketConnectionSingleton.class);

        this.webSocketConnectionSingleton.listen(Models.PingPongSWLH.class, PingPongAgentListener.PingPongSWLHListener.class);

        // A close or error on this connection triggers resetWSSession for this host.
        this.webSocketConnectionSingleton.listen(new SparkLauncherExecutionContextOnWSCloseListener(this));

        // Sends the host's attach message and starts its background tasks; the children start only
        // after that.
        super.startWSSession();
        this.swlhpExecutionContexts.forEach(SparkLauncherExecutionContext::startWSSession);

        ConfigurationManager.removeConfigurationContext();
    }

    @Override
    protected boolean sendPingMessage() {
        // Sends the SWLH ping type, whose pong is handled by the PingPongSWLHListener registered
        // in startWSSession.
        return super.sendPingMessage(new Models.PingPongSWLH());
    }

    @Override
    protected void sendAttachMessage() {
        SWLHSparkStreamingReceiverAttachVO swlhSparkStreamingReceiverAttachVO = new SWLHSparkStreamingReceiverAttachVO();
        // Needs webSocketConnectionSingleton, which startWSSession sets; resetWSSession also calls
        // this after closing connections.
        this.webSocketConnectionSingleton.send(this.getWebBaseUrl(), swlhSparkStreamingReceiverAttachVO);
    }


    @Override
    public List<SparkLauncherExecutionContext> getChildExecutionContexts() {
        return swlhpExecutionContexts;
    }

    public void refreshAuthToken() {
        // Before a URL exists there is nothing to refresh; otherwise the URL is replaced by the
        // refreshed one from LoginResourceClient.
        if (this.getWebBaseUrl() == null) return;
        this.setWebBaseUrl(LoginResourceClient.refreshAuthToken(this.getWebBaseUrl()));

    }
}
