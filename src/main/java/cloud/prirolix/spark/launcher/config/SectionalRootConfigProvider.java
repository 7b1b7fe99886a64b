package cloud.prirolix.spark.launcher.config;

import com.tellario.aws.configuration.ConfigurationManager;
import com.typesafe.config.Config;

/**
 * Binds a config to the current thread for the duration of a try-with-resources block and reloads
 * the configuration on entry and exit.
 */
public class SectionalRootConfigProvider implements AutoCloseable {
    private static final ThreadLocal<Config> THREAD_LOCAL_CURRENT_CONFIG = new ThreadLocal<>();

    public SectionalRootConfigProvider(Config rootConfig) {
        // A nested block (e.g. one per iteration object of an ActionFlow) replaces the binding;
        // close removes the binding, so it also ends any outer block on the thread.
        THREAD_LOCAL_CURRENT_CONFIG.set(rootConfig);
        ConfigurationManager.reload();
    }

    public static Config getCurrentConfig() {
        return THREAD_LOCAL_CURRENT_CONFIG.get();
    }

    @Override
    public void close() {
        THREAD_LOCAL_CURRENT_CONFIG.remove();
        ConfigurationManager.reload();
    }
}
