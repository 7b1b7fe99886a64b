package cloud.prirolix.spark.launcher.config;

import com.tellario.aws.configuration.ConfigurationManager;
import com.typesafe.config.Config;

/**
 * Binds a config to the current thread for the duration of a try-with-resources block and reloads
 * the configuration on entry and exit.
 */
public class SectionalRootConfigProvider implements AutoCloseable {
    private static final ThreadLocal<Config> THREAD_LOCAL_CURRENT_CONFIG = new ThreadLocal<>();

    private final Config previousConfig;

    public SectionalRootConfigProvider(Config rootConfig) {
        // A nested block (e.g. one per iteration object of an ActionFlow) replaces the binding;
        // close restores the binding of any outer block on the thread.
        previousConfig = THREAD_LOCAL_CURRENT_CONFIG.get();
        THREAD_LOCAL_CURRENT_CONFIG.set(rootConfig);
        ConfigurationManager.reload();
    }

    public static Config getCurrentConfig() {
        return THREAD_LOCAL_CURRENT_CONFIG.get();
    }

    @Override
    public void close() {
        if (previousConfig == null) {
            THREAD_LOCAL_CURRENT_CONFIG.remove();
        } else {
            THREAD_LOCAL_CURRENT_CONFIG.set(previousConfig);
        }
        ConfigurationManager.reload();
    }
}
