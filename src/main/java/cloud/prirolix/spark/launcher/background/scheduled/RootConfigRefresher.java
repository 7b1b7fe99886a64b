package cloud.prirolix.spark.launcher.background.scheduled;

import cloud.prirolix.spark.launcher.StreamingSparkLauncher;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.spark.web.client.EntityConfigClient;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RootConfigRefresher extends BackgroundRunnable {

    /**
     * Holds the latest fetched config per configuration context; getConfig returns an empty config
     * until the first refresh.
     */
    private static final ConcurrentMap<ConfigurationContext, Config> rootSelfConfigs = new ConcurrentHashMap<>();

    protected RootConfigRefresher() {
    }

    public static Config getConfig(ConfigurationContext configurationContext) {
        if(rootSelfConfigs.containsKey(configurationContext)){
            return rootSelfConfigs.get(configurationContext);
        }
        return ConfigFactory.empty();
    }


    @Override
    public void runInternal() {
        EntityConfigClient entityConfigClient = new EntityConfigClient();
        assert StreamingSparkLauncher.getCurrentExecutionContext() != null;
        String affinityLabel = StreamingSparkLauncher.getCurrentExecutionContext().getAffinityLabel();
        Config currentEffectiveLabeledConfig = entityConfigClient.getCurrentEffectiveLabeledConfig(affinityLabel);
        // The fetched config is stored before reload, so the reload sees it.
        rootSelfConfigs.compute(ConfigurationManager.getCurrentConfigurationContext(), (configurationContext, config) -> currentEffectiveLabeledConfig);
        ConfigurationManager.reload();
    }

    /**
     * The first refresh runs in init before anything is scheduled, so this task and the tasks
     * initialised after it read their delays and intervals from the labeled config. run sets and
     * then removes the thread's context, so the caller's context is set again afterwards.
     */
    @Override
    protected void beforeScheduling() {
        ConfigurationContext configurationContext = ConfigurationManager.getCurrentConfigurationContext();
        ConfigurationManager.removeConfigurationContext();
        run();
        ConfigurationManager.setConfigurationContext(configurationContext);
    }

    /**
     * The first refresh has run in init, so the scheduled ones start one period later; the default
     * refresh is every 600 seconds.
     */
    @Override
    protected long getInitialDefaultDelay() {
        return getPeriodBetweenSuccessiveExecutions();
    }


    @Override
    protected long getDefaultPeriodBetweenSuccessiveExecutions() {
        return 600;
    }
}
