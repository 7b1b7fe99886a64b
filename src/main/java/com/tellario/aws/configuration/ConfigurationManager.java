package com.tellario.aws.configuration;

import com.tellario.aws.s3.S3FileHelper;
import com.tellario.util.ExceptionUtil;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 This class manage the configuration of a <code>Thread</code> using the
 <code>ConfigurationContext</code> class.
 <p>
 The configuration of a context is built from the context's init config,
 the application provided root config, the <code>root.conf</code> on the
 classpath and the application provided fallback config, in that order of
 precedence. The resolved configuration is cached per context.
 <p>
 This class restricts the thread's access only to the values configured for
 the <code>ConfigurationContext</code> that was set using
 <code>setConfigurationContext</code> method. Always call
 <strong>removeConfigurationContext</strong> when done with the
 configuration context to avoid running into thread safety issues.
 */
public class ConfigurationManager {

    private static final Object lockObject = new Object();
    private static final String INTERNAL_CONFIG_CREATE_NANO_TIME = "__internal__.createdNanoTime";
    private static final String INTERNAL_CONFIG_CREATE_TIME_STAMP = "__internal__.createdTimeStamp";

    static Map<ConfigurationContext, Config> uberConfigs = new ConcurrentHashMap<>();
    private static Logger logger = LogManager.getLogger(ConfigurationManager.class);
    private static ThreadLocal<ConfigurationContext> THREAD_LOCAL_CONFIGURATION_CONTEXT = new ThreadLocal<>();
    /** The config that this thread last rebuilt with reload, read before the shared cache until the context is removed. */
    private static final ThreadLocal<Config> THREAD_LOCAL_RELOADED_CONFIG = new ThreadLocal<>();

    /**
     * This root provider can inject a new instance of application provided Root Configuration
     */
    private static RootConfigProvider rootConfProvider;

    /**
     * FallBack configuration Provider
     */
    private static FallbackConfigProvider fallbackConfProvider;

    /**
     * Instance of {@link RootConfigProvider}
     *
     * @param rootConfigProvider
     */
    public static void setRootConfigProvider(RootConfigProvider rootConfigProvider) {
        ConfigurationManager.rootConfProvider = rootConfigProvider;
    }

    /**
     * Instance of {@link FallbackConfigProvider}
     *
     * @param fallbackConfigProvider
     */
    public static void setFallbackConfProvider(FallbackConfigProvider fallbackConfigProvider) {
        ConfigurationManager.fallbackConfProvider = fallbackConfigProvider;
    }

    /**
     * This method sets the <code>ConfigurationContext</code> of the current
     * <code>Thread</code>.
     *
     * @param configurationContext
     */
    public static void setConfigurationContext(ConfigurationContext configurationContext) {
        setConfigurationContext(configurationContext, null);
    }

    /**
     * This method sets the <code>ConfigurationContext</code> of the current
     * <code>Thread</code>.
     *
     * @param configurationContext
     * @param classLoader          Optional class loader used in the parse options of the root configuration
     */
    public static void setConfigurationContext(ConfigurationContext configurationContext, ClassLoader classLoader) {

        // A context left on the thread means an earlier caller skipped removeConfigurationContext;
        // it is logged and dropped before the new one is set.
        if (getCurrentConfigurationContext() != null) {
            warnAboutUncleanedThreadContextAndClean();
        }

        // Logging coordinates are added after any leftover context is cleared, so keys shared
        // with an older context stay in ThreadContext.
        ThreadContext.putAll(configurationContext.coordinatesAsMap());

        THREAD_LOCAL_CONFIGURATION_CONTEXT.set(configurationContext);

        // Built once per context and cached in uberConfigs; later calls with an equal context
        // reuse the cached config, so the classLoader argument only matters on the first call for
        // that context.
        uberConfigs.computeIfAbsent(
                getCurrentConfigurationContext(),
                confContext -> getResolvedUberConfig(confContext, classLoader)
        );
    }

    private static Config getResolvedUberConfig(ConfigurationContext configurationContext, ClassLoader classLoader) {
        String rootConfigStringWithVariables = "";
        try {
            // The root.conf resource comes from the class loader of the context's class, not from
            // the classLoader argument; that argument only goes into the parse options.
            try (InputStream rootConfStream = configurationContext.getClass().getClassLoader()
                    .getResourceAsStream("root.conf")) {
                rootConfigStringWithVariables = IOUtils.toString(rootConfStream, Charset.defaultCharset());
            }
        } catch (IOException e) {
            logger.error("Exception while trying to read the root.conf", e);
            throw new RuntimeException(e);
        }

        // Context variables are substituted as plain text before parsing, so the values they take
        // are read as HOCON syntax.
        String rootConfigString = configurationContext.replaceContextVariables(rootConfigStringWithVariables);

        //Order of resolution of root conf values in uber conf
        ConfigParseOptions options = ConfigParseOptions.defaults();
        if (classLoader != null) {
            options = options.setClassLoader(classLoader);
        }
        Config uberConfig = ConfigFactory.parseString(rootConfigString, options);

        Config initConf = configurationContext.getInitConfig();

        //Apply AppProvided Root Conf
        initConf = applyAppProvidedRootConf(configurationContext, initConf);

        //Over-ride with initConf and add internal config
        initConf = initConf.
                withFallback(uberConfig)
                .withValue(INTERNAL_CONFIG_CREATE_NANO_TIME, ConfigValueFactory.fromAnyRef(System.nanoTime()))
                .withValue(INTERNAL_CONFIG_CREATE_TIME_STAMP, ConfigValueFactory.fromAnyRef(ZonedDateTime.now().toString()));

        //Apply AppProvided Fallback Configuration
        initConf = applyAppProvidedFallbackConf(configurationContext, initConf);

        // Resolve the combined config
        return initConf.resolve();
    }

    /**
     * A null provider or a null config from it leaves initConf unchanged; the app config is nested
     * under "appConfig" so it cannot shadow top-level keys.
     */
    private static Config applyAppProvidedFallbackConf(ConfigurationContext configurationContext, Config initConf) {

        if (fallbackConfProvider != null) {
            Config appProvidedFallBackConf = fallbackConfProvider.get(configurationContext);
            if (appProvidedFallBackConf != null) {
                initConf = initConf.withFallback(ConfigFactory.empty()
                        .withValue("appConfig", appProvidedFallBackConf.root()));
            }
        }
        return initConf;
    }

    /**
     * Applied before root.conf is merged, so its "appConfig" values rank below the init config but
     * above root.conf and the app fallback config.
     */
    private static Config applyAppProvidedRootConf(ConfigurationContext configurationContext, Config initConf) {
        // Over-ride with rootConfProvider conf
        if (rootConfProvider != null) {
            Config appProvidedRootConf = rootConfProvider.get(configurationContext);
            if (appProvidedRootConf != null) {
                initConf = initConf.withFallback(ConfigFactory.empty()
                        .withValue("appConfig", appProvidedRootConf.root()));
            }
        }
        return initConf;
    }

    private static void warnAboutUncleanedThreadContextAndClean() {
        if (logger.isWarnEnabled()) {
            ConfigurationContext context = getCurrentConfigurationContext();
            logger.warn(String.format("The thread had a %s from a previous execution", ConfigurationContext.class.getCanonicalName()));
            logger.warn(String.format("appCode: %s environmentCode: %s, tenantCode: %s, configBucket: %s", context.getAppCode(), context.getEnvironmentCode(), context.getTenantCode(), context.getConfigBucket()));
        }
        // Clearing here relies on the stale context's coordinates, so the MDC keys it set are
        // removed from ThreadContext.
        removeConfigurationContext();
    }

    /**
     * This method removes the <code>ConfigurationContext</code> from current
     * <code>Thread</code>. It should be called when the <code>Thread</code>
     * is done with the configuration context.
     */
    public static void removeConfigurationContext() {

        if (THREAD_LOCAL_CONFIGURATION_CONTEXT.get() != null) {
            // Coordinates are removed by key only, so any other ThreadContext entries stay in
            // place.
            ThreadContext.removeAll(THREAD_LOCAL_CONFIGURATION_CONTEXT.get().coordinatesAsMap().keySet());
            THREAD_LOCAL_CONFIGURATION_CONTEXT.remove();
            THREAD_LOCAL_RELOADED_CONFIG.remove();
        }
    }

    private static Config getContextSpecificUberConfig() {
        ConfigurationContext currentConfigurationContext = THREAD_LOCAL_CONFIGURATION_CONTEXT.get();
        if (currentConfigurationContext == null) {
            throw new RuntimeException("Configuration context not set up. Call setConfigurationContext. " +
                    "See documentation of ConfigurationManager");
        }
        if (THREAD_LOCAL_RELOADED_CONFIG.get() != null) {
            return THREAD_LOCAL_RELOADED_CONFIG.get();
        }
        // Null when the cache holds no entry for this context, for example if the cache was
        // changed after setConfigurationContext.
        Config config = uberConfigs.get(currentConfigurationContext);
        return config;
    }

    /**
     * This method gets the <code>ConfigurationContext</code> from the current <code>Thread</code>
     */
    public static ConfigurationContext getCurrentConfigurationContext() {
        return THREAD_LOCAL_CONFIGURATION_CONTEXT.get();
    }

    /**
     * This method will reload the configuration cache for the current <code>Thread</code>.
     */
    public static void reloadIfStaleDummyGuard() {
    }

    /**
     * Rebuilds the cached config of the current context, so the next reads see what the app
     * providers return now. The cache is shared by all threads with an equal context, so this
     * thread keeps its own rebuilt config too: another thread's reload (e.g. at the end of its
     * job) does not replace the config of a job still running here. A thread without a context
     * has nothing cached to rebuild.
     */
    public static void reload() {
        ConfigurationContext currentConfigurationContext = getCurrentConfigurationContext();
        if (currentConfigurationContext == null) {
            return;
        }
        THREAD_LOCAL_RELOADED_CONFIG.set(getResolvedUberConfig(currentConfigurationContext, null));
        uberConfigs.put(currentConfigurationContext, THREAD_LOCAL_RELOADED_CONFIG.get());
    }

    /**
     * The "appConfig" subtree of the current context's config.
     */
    public static Config getAppConfig() {
        return getContextSpecificUberConfig().getConfig("appConfig");
    }

    /**
     * Reads the path from the app config, the same tree that {@link #getAppConfig()} returns.
     */
    public static Config getConfig(String path) {
        return getAppConfig().getConfig(path);
    }

    /**
     * The *OrElse getters return the default when the thread has no context or the app config
     * lacks the path.
     */
    private static boolean hasAppConfigPath(String path) {
        return getCurrentConfigurationContext() != null && getAppConfig().hasPath(path);
    }

    public static boolean getAppConfigBooleanOrElse(String path, boolean defaultValue) {
        return hasAppConfigPath(path) ? getAppConfig().getBoolean(path) : defaultValue;
    }

    public static int getAppConfigIntOrElse(String path, int defaultValue) {
        return hasAppConfigPath(path) ? getAppConfig().getInt(path) : defaultValue;
    }

    public static long getAppConfigLongOrElse(String path, long defaultValue) {
        return hasAppConfigPath(path) ? getAppConfig().getLong(path) : defaultValue;
    }

    public static String getAppConfigStringOrElse(String path, String defaultValue) {
        return hasAppConfigPath(path) ? getAppConfig().getString(path) : defaultValue;
    }

    /**
     * Supplies the application's root config; it is nested under "appConfig" and ranks above
     * root.conf.
     */
    public interface RootConfigProvider {
        Config get(ConfigurationContext configurationContext);
    }

    /**
     * Supplies the application's fallback config; it is nested under "appConfig" and ranks below
     * root.conf.
     */
    public interface FallbackConfigProvider {
        Config get(ConfigurationContext configurationContext);
    }
}
