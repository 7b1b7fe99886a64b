package cloud.prirolix.spark.launcher.config;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.DBEngineType;
import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.spark.model.exec.JobExecutionType;
import com.tellario.util.DependencyUtil;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

/**
 * The {@code SparkCoreConfigurationManager} class provides configuration settings for Spark Core.
 */
public class SparkCoreConfigurationManager {
    /** The PIPELINE_CONF_CONFIG_KEY field represents the key used to access the pipeline configuration. */
    public static final String PIPELINE_CONF_CONFIG_KEY = "cittaAgent.launcher.pipelineConf";

    /**
     * Returns a boolean value indicating if Hive is enabled or not.
     * <p>
     * If the current configuration context is null, the default value {@code false} is returned.
     * Otherwise, the value is obtained from the application configuration using the key "cittaAgent.launcher.coreConf.isHiveEnabled".
     * If the configuration key is not found, the default value {@code false} is returned.
     *
     * @return a boolean value indicating if Hive is enabled or not
     */
    public static boolean isHiveEnabled() {
        final boolean isHiveEnabledDefault = false;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? isHiveEnabledDefault
                : ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.isHiveEnabled", isHiveEnabledDefault);
    }

    /**
     * Returns a boolean value indicating if parallel flows are allowed or not.
     * <p>
     * If the current configuration context is null, the default value {@code false} is returned.
     * Otherwise, the value is obtained from the application configuration using the key "cittaAgent.launcher.coreConf.isParallelFlowsAllowed".
     * If the configuration key is not found, the default value {@code false} is returned.
     *
     * @return a boolean value indicating if parallel flows are allowed or not
     */
    public static boolean isParallelFlowsAllowed(){
        final boolean isParallelFlowsAllowedDefault = false;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? isParallelFlowsAllowedDefault
                : ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.isParallelFlowsAllowed", isParallelFlowsAllowedDefault);
    }

    /**
     * Returns a boolean value indicating whether to register a temporary table for a transform operation or not.
     * <p>
     * If the current configuration context is null, the default value {@code false} is returned.
     * Otherwise, the value is obtained from the application configuration using the key
     * "cittaAgent.launcher.coreConf.isRegisterTempTableForTransform".
     * If the configuration key is not found, the default value {@code false} is returned.
     *
     * @return a boolean value indicating whether to register a temporary table for a transform operation or not
     */
    public static boolean isRegisterTempTableForTransform(){
        final boolean isRegisterTempTableForTransformDefault = false;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? isRegisterTempTableForTransformDefault :
                ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.isRegisterTempTableForTransform",
                        isRegisterTempTableForTransformDefault);
    }

    /**
     * Returns a boolean value indicating whether to allow replacing of global temporary view registrations or not.
     * <p>
     * If the current configuration context is null, the default value {@code false} is returned.
     * Otherwise, the value is obtained from the application configuration using the key
     * "cittaAgent.launcher.coreConf.isAllowReplaceGlobalTempViewRegistrations".
     * If the configuration key is not found, the default value {@code false} is returned.
     *
     * @return a boolean value indicating whether to allow replacing of global temporary view registrations or not
     */
    public static boolean isAllowReplaceTempViewRegistrations(){
        final boolean isAllowReplaceGlobalTempViewRegistrationsDefault = false;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? isAllowReplaceGlobalTempViewRegistrationsDefault :
                ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.isAllowReplaceGlobalTempViewRegistrations",
                        isAllowReplaceGlobalTempViewRegistrationsDefault);
    }

    /**
     * Falls back to 0 both when no configuration context is active and when the key is absent, so
     * callers cannot tell those cases apart from a configured 0.
     */
    public static long getCurrentFilterRepoVersionId(){
        return ConfigurationManager.getCurrentConfigurationContext() == null ? 0L :
                ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.currentFilterRepoVersionId", 0L);
    }

    /**
     * Checks if support for Python filter variables is enabled.
     *
     * @return true if support for Python filter variables is enabled, otherwise false.
     */
    public static boolean isPythonStringReplacementVariablesSupported(){
        // This is the one flag here whose fallback is true: with no context or no key, Python
        // string replacement variables count as supported.
        boolean isPythonStringReplacementVariablesSupported = true;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? isPythonStringReplacementVariablesSupported :
                ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.isPythonVariablesSupported", isPythonStringReplacementVariablesSupported);
    }

    /**
     * The cast assumes the current principal's web base URL is a SparkWebVersionedBaseUrl; any
     * other type throws ClassCastException.
     */
    public static SparkWebVersionedBaseUrl getCurrentSparkWebVersionedBaseUrl(){
        return (SparkWebVersionedBaseUrl) BasePrincipal.getCurrent().getWebBaseUrl();
    }

    /**
     * Unlike the flag getters, the numeric getters below read the app config with no null-context
     * check first, so they rely on the configuration lookup itself working without a context.
     */
    public static int getWSOperationsInParallel() {
        final int defaultParallelThreads = 10;
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigIntOrElse("cittaAgent.launcher.coreConf.operationsInParallel", defaultParallelThreads);
    }


    public static int getDefaultTaskTimeOutInSeconds() {
        // 4 * 60 * 60 = 14400 seconds.
        final int defaultTaskTimeOutInSeconds = 4 * 60 * 60; //4 hours
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigIntOrElse("cittaAgent.launcher.coreConf.defaultTaskTimeOutInSeconds", defaultTaskTimeOutInSeconds);
    }

    public static int getWaitForRunningTasksInSeconds() {
        // 5 * 60 = 300 seconds.
        final int defaultWaitForRunningTasks = 5 * 60; //5 minutes
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigIntOrElse("cittaAgent.launcher.coreConf.shutdown.waitForRunningTasksInSeconds", defaultWaitForRunningTasks);
    }

    public static long getShutdownWaitIfInactiveForInSeconds() {
        // 5 * 60 = 300 seconds, widened to long.
        final long defaultShutdownIfInactiveForInSeconds = 5 * 60; //5 minutes
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.shutdown.waitIfInactiveForInSeconds", defaultShutdownIfInactiveForInSeconds);
    }

    public static long getWaitForPongTimeOutInSeconds() {
        final long defaultWaitForPongTimeOutInSeconds = 60; //1 minutes
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.ping.waitForPongTimeOutInSeconds", defaultWaitForPongTimeOutInSeconds);
    }

    public static long getPingIntervalInMinutes() {
        // The ping interval is in minutes while the pong timeout is in seconds; keep the units
        // apart when combining them.
        final long defaultPingIntervalInMinutes = 1; //try ping for every 1 minute
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.ping.pingIntervalInMinutes", defaultPingIntervalInMinutes);
    }

    public static long getTryPingForInMinutes() {
        // With the defaults, a 1 minute interval over 20 minutes allows about 20 ping attempts.
        final long defaultTryPingForInMinutes = 20; //try ping for 20 minutes
        return com.tellario.aws.configuration.ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.coreConf.ping.tryPingForInMinutes", defaultTryPingForInMinutes);
    }

    /**
     * Fixed value: configuration is not consulted, so every caller sees BATCH.
     */
    public static JobExecutionType getCurrentJobExecutionType() {
        return JobExecutionType.BATCH;
    }

    public static List<String> getSparkRepositories() {
        // Read from JVM system properties rather than the app config, so it reflects whatever was
        // set for this process.
        final String property = System.getProperty("spark.jars.repositories");
        if (StringUtils.isBlank(property)) {
            return new ArrayList<>();
        }
        // Entries are split on commas only and are not trimmed, so "a, b" yields " b". The
        // returned list is fixed-size: add or remove throws, while the blank case returns a
        // mutable list.
        return Arrays.asList(property.split(","));
    }

    public static List<String> getSparkPythonModuleRelativeUrls() {
        return getSparkPythonModules().stream().map(mavenPackage -> mavenPackage.getRelativeUrl())
                .collect(Collectors.toList());
    }

    public static List<DependencyUtil.MavenPackage> getSparkPythonModules() {
        final String path = "cittaAgent.launcher.sparkPythonModules";
        if (ConfigurationManager.getAppConfig().hasPath(path)) {
            // Each child of the object is cast to ConfigObject, so a scalar entry throws
            // ClassCastException. Map key names are dropped, and every module must define groupId,
            // artifactId and version or getString throws. The packaging is always zip.
            return ConfigurationManager.getAppConfig().getObject(path)
                    .values()
                    .stream()
                    .map(cv -> (ConfigObject)cv)
                    .map(co -> co.toConfig())
                    .map(c -> new DependencyUtil.MavenPackage(c.getString("groupId"), c.getString("artifactId"), c.getString("version"), "zip"))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    public static Config getPipelineConf() {
        if (ConfigurationManager.getAppConfig().hasPath(PIPELINE_CONF_CONFIG_KEY)) {
            return ConfigurationManager.getAppConfig().getConfig(PIPELINE_CONF_CONFIG_KEY);
        }
        // An empty Config lets callers query paths without a null check.
        return ConfigFactory.empty();
    }

    public static Config getBiTemporalConfig() {
        String key = "biTemporalProps";
        if (ConfigurationManager.getAppConfig().hasPath(key)) {
            return ConfigurationManager.getAppConfig().getConfig(key);
        }
        return ConfigFactory.empty();
    }

    public static String getEffectiveTimeLabel() {
        String key = "effectiveTimeLabel";
        // Returns null when the key is absent; callers must handle null.
        return ConfigurationManager.getAppConfigStringOrElse(key, null);
    }

    public static String getOperatingTimeZone() {
        if(!ConfigurationManager.getAppConfig().hasPath("cultureInfo.operatingTimeZone")) {
            // Default used only when the key is missing; a present but empty value is returned as
            // it is.
            return "America/New_York";
        }
        return ConfigurationManager.getAppConfig().getString("cultureInfo.operatingTimeZone");
    }

    public static String getOperatingLocale() {
        if(!ConfigurationManager.getAppConfig().hasPath("cultureInfo.current_principal_locale")) {
            return "en-US";
        }
        return ConfigurationManager.getAppConfig().getString("cultureInfo.current_principal_locale");
    }

    public static Map<String, String> getCurrentConfigurationVariables() {
        final String path = "configurationVariables";
        Map<String, String> configValues = new HashMap<>();
        if(ConfigurationManager.getAppConfig().hasPath(path)){
            Config configurationVariablesConfig = ConfigurationManager.getAppConfig().getConfig(path);
            // entrySet flattens nested objects into dotted keys. String values are stored
            // unwrapped, without quotes; other values keep their HOCON rendering.
            configurationVariablesConfig.entrySet()
                    .stream()
                    .forEach(entry -> configValues.put(entry.getKey(),
                            entry.getValue().valueType() == ConfigValueType.STRING
                                    ? (String) entry.getValue().unwrapped()
                                    : entry.getValue().render()));
        }
        return configValues;
    }

    //method to replace display variables with data variables
    public static Map<String, String> getReplaceConfigurationValues(final Map<String, String> configurationParams) {
        //Put display string as it is if the variables are not found
        StringSubstitutor substitutor = new StringSubstitutor(getCurrentConfigurationVariables());

        // A null or empty map is returned unchanged, so the result may be null.
        if (configurationParams != null && configurationParams.size() > 0) {
            configurationParams.entrySet().stream()
                    .forEach(entry -> {
                        // Placeholders such as ${name} are replaced from the configuration
                        // variables; unknown names stay as written.
                        final String replacedValue = substitutor.replace(entry.getValue());
                        // Writes back into the caller's map while iterating its entry set.
                        // Overwriting an existing key does not change the map's structure, but the
                        // input map must be mutable and is changed in place.
                        configurationParams.put(entry.getKey(), replacedValue);
                    });
        }

        return configurationParams;
    }


    public static boolean isLogEffectiveConfigEnabled() {
        final String path = "cittaAgent.launcher.coreConf.logs.isLogEffectiveConfigEnabled";
        final boolean isLogEffectiveConfigEnabledDefault = false;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? isLogEffectiveConfigEnabledDefault : ConfigurationManager.getAppConfigBooleanOrElse(path, isLogEffectiveConfigEnabledDefault);
    }

    public static boolean showRemoteAgentConfigInEffectiveConfig() {
        final String path = "cittaAgent.launcher.coreConf.logs.showRemoteAgentConfigInEffectiveConfig";
        final boolean showRemoteAgentConfigInEffectiveConfig = false;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? showRemoteAgentConfigInEffectiveConfig : ConfigurationManager.getAppConfigBooleanOrElse(path, showRemoteAgentConfigInEffectiveConfig);
    }

    /**
     * Returns a boolean value indicating whether the given DBEngineType should be pushed down or not.
     *
     * @param dbEngineType the DBEngineType to check
     * @return a boolean value indicating whether the given DBEngineType should be pushed down or not
     */
    public static boolean shouldPushDown(DBEngineType dbEngineType) {
        final boolean shouldPushDownDefault = false;
        // The config key is built from the engine name, for example
        // coreConf.pushDown.<engineName>. A null dbEngineType throws NullPointerException, but
        // only when a context exists.
        return ConfigurationManager.getCurrentConfigurationContext() == null ? shouldPushDownDefault :
                ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.pushDown." + dbEngineType.getDbEngineName(), shouldPushDownDefault);
    }

    /**
     * Returns the maximum number of rows to be written to a configuration file in the Spark Core configuration manager.
     *
     * @return the maximum number of rows to be written to a configuration file
     */
    public static int getWriteToConfRowLimit(){
        // This local key is not used; the lookup reads the longer coreConf path below.
        final String path = "writeToConfRowLimit";
        final int writeToConfRowLimit = 100;
        return ConfigurationManager.getCurrentConfigurationContext() == null ? writeToConfRowLimit :
                ConfigurationManager.getAppConfigIntOrElse("cittaAgent.launcher.coreConf.writeToConfRowLimit", writeToConfRowLimit);
    }
}
