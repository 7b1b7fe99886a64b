/*
 * Base class for the launcher's periodic tasks. init stores a configuration context and token
 * holder, runs the beforeScheduling hook, then schedules the task on its own single-thread
 * scheduler. Each run sets that context and an agent principal built from the token's web base URL
 * and the configured time zone and locale, then calls runInternal. Both are cleared afterwards.
 * Delay and period come from a per-class config key, then a shared key, then the subclass default,
 * all in seconds.
 */
package cloud.prirolix.spark.launcher.background.scheduled;

import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.TokenHolder;
import com.tellario.core.model.identity.AppExecutionContextType;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.CustomSWLHPrincipal;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BackgroundRunnable implements Runnable {

    private static final Logger logger = LogManager.getLogger(BackgroundRunnable.class);

    public TokenHolder getTokenHolder() {
        return tokenHolder;
    }

    /**
     * Set only by init, so a task run before init has no token holder.
     */
    private TokenHolder tokenHolder;

    /**
     * Must be called once per instance; a second call schedules the same task again on the same
     * scheduler.
     */
    public void init(ConfigurationContext configurationContext, TokenHolder tokenHolder) {
        this.configurationContext = configurationContext;
        this.tokenHolder = tokenHolder;
        beforeScheduling();
        scheduler.scheduleAtFixedRate(this, getInitialDelay(), getPeriodBetweenSuccessiveExecutions(), TimeUnit.SECONDS);
    }

    /**
     * Runs in init once the context and token are stored, before the delay and period are read.
     */
    protected void beforeScheduling() {
    }

    private ConfigurationContext configurationContext;

    /**
     * One thread per task instance means runs of the same task never overlap; a slow run delays
     * the next fixed-rate start.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void run() {
        try {
            ConfigurationManager.setConfigurationContext(configurationContext);
            TimeZone operatingTimeZone = TimeZone.getTimeZone(SparkCoreConfigurationManager.getOperatingTimeZone());
            Locale operatingLocale = Locale.forLanguageTag(SparkCoreConfigurationManager.getOperatingLocale());
            CustomSWLHPrincipal currentPrincipal = new CustomSWLHPrincipal(tokenHolder.getWebBaseUrl(),
                    operatingTimeZone.toZoneId(),
                    operatingLocale);
            BasePrincipal.setCurrentPrincipal(currentPrincipal);
            BasePrincipal basePrincipal = BasePrincipal.getCurrent();
            basePrincipal.setProperty("CURRENT_EXECUTION_WEB_OR_AGENT_KEY", AppExecutionContextType.AGENT);
            runInternal();
        } catch (Exception e) {
            logger.error("An error while trying to run the scheduler", e);
        } finally {
            // Clearing both in finally keeps a stale context or principal from carrying into the
            // next run on this thread.
            ConfigurationManager.removeConfigurationContext();
            BasePrincipal.removeCurrentPrincipal();
        }
    }

    protected BackgroundRunnable(){
    }

    public abstract void runInternal();

    public static String deCapitalizeFirstCharacter(String string) {
        // Null and empty strings are returned unchanged. Otherwise only the first character is
        // lowered, so TokenRefresher becomes tokenRefresher.
        if (string == null || string.length() == 0) {
            return string;
        }
        char[] c = string.toCharArray();
        c[0] = Character.toLowerCase(c[0]);
        return new String(c);
    }

    protected String getConfigKey() {
        // For CompletedTasksRemover this gives completedTasksRemover, which prefixes the per-task
        // keys below.
        return deCapitalizeFirstCharacter(this.getClass().getSimpleName());
    }

    protected String getConfigKeyForInitialDelay() {
        // For example, cittaAgent.launcher.background.completedTasksRemoverInitialDelay.
        return String.format("cittaAgent.launcher.background.%sInitialDelay", getConfigKey());
    }

    long getInitialDelay() {
        // The per-task key wins; failing that, the shared initialDelay key; failing that, the
        // subclass default, 60 seconds here.
        return ConfigurationManager.getAppConfigLongOrElse(getConfigKeyForInitialDelay(), ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.background.initialDelay", getInitialDefaultDelay()));
    }

    protected long getInitialDefaultDelay() {
        return 60;
    }

    protected String getConfigKeyForPeriod() {
        return String.format("cittaAgent.launcher.background.%sInterval", getConfigKey());
    }

    long getPeriodBetweenSuccessiveExecutions() {
        // Same lookup order as the delay, falling back to 180 seconds.
        return ConfigurationManager.getAppConfigLongOrElse(getConfigKeyForPeriod(), ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.background.interval", getDefaultPeriodBetweenSuccessiveExecutions()));
    }

    protected long getDefaultPeriodBetweenSuccessiveExecutions() {
        return 180;
    }


    protected String getConfigKeyForAwaitTermination() {
        return String.format("cittaAgent.launcher.background.%sAwaitTermination", getConfigKey());
    }

    long getTimeForAwaitingTerminationOnShutdown() {
        // Falls back to the shared awaitTermination key, then 300 seconds.
        return ConfigurationManager.getAppConfigLongOrElse(getConfigKeyForAwaitTermination(), ConfigurationManager.getAppConfigLongOrElse("cittaAgent.launcher.background.awaitTermination", 300L));
    }

}
