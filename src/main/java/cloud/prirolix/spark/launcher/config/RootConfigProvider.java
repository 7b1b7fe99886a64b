/*
 * Builds the configuration root for a context from three layers: pipeline conf table rows first,
 * then the config bound to the current thread by SectionalRootConfigProvider, then the refreshed
 * root config for that context.
 */
package cloud.prirolix.spark.launcher.config;

import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper;
import cloud.prirolix.spark.launcher.background.scheduled.RootConfigRefresher;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class RootConfigProvider implements ConfigurationManager.RootConfigProvider {
    @Override
    public Config get(ConfigurationContext configurationContext) {
        // An empty config is used when no sectional block is active, which keeps the fallback
        // chain intact.
        Config currentSectionalRootConfig = SectionalRootConfigProvider.getCurrentConfig() != null ?
                SectionalRootConfigProvider.getCurrentConfig() :
                ConfigFactory.empty();
        Config rootConfig = RootConfigRefresher.getConfig(configurationContext);
        final Config currentPipelineConfTableRows = LauncherBasePrincipalHelper.getCurrentPipelineConfTableRows();
        // withFallback only fills keys the earlier layer lacks, so a table-row value overrides the
        // same key in the other two layers.
        return currentPipelineConfTableRows
                .withFallback(currentSectionalRootConfig)
                .withFallback(rootConfig);
    }
}
