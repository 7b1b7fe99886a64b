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
     * Starts at once, so the labeled config is there early; the default refresh is every 600
     * seconds.
     */
    @Override
    protected long getInitialDefaultDelay() {
        return 0;
    }


    @Override
    protected long getDefaultPeriodBetweenSuccessiveExecutions() {
        return 600;
    }
}
