/*
 * Checks ConfigurationManager's app-config getters. Without a context they return the given
 * default. With a context they read the app config, where root.conf gives the row limit 100 and
 * missing paths fall back to the default. Config from a root provider overrides root.conf, and it
 * is kept for the context until reload is called. tearDown puts back a RootConfigProvider for the
 * other tests sharing the JVM.
 */
package com.tellario.aws.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigurationManagerTest {

    private static final String ROW_LIMIT = "cittaAgent.launcher.coreConf.writeToConfRowLimit";

    /**
     * The provider lambdas read this field each time they are asked, so assigning it a new value
     * changes only what the next reload fetches.
     */
    private Config providedRootConfig = ConfigFactory.empty();

    @AfterEach
    void tearDown() {
        ConfigurationManager.removeConfigurationContext();
        // The agent's own provider, as the shared agent of the launcher tests (same JVM) needs it.
        ConfigurationManager.setRootConfigProvider(new cloud.prirolix.spark.launcher.config.RootConfigProvider());
    }

    private void setNewContext() {
        ConfigurationManager.setConfigurationContext(
                new ConfigurationContext("app-" + UUID.randomUUID(), "tenant", "env", "localdev-test"));
    }

    @Test
    void orElseGettersReturnTheDefaultWithoutAContext() {
        assertEquals(7, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        assertEquals(8L, ConfigurationManager.getAppConfigLongOrElse(ROW_LIMIT, 8L));
        assertEquals("x", ConfigurationManager.getAppConfigStringOrElse(ROW_LIMIT, "x"));
        assertFalse(ConfigurationManager.getAppConfigBooleanOrElse("cittaAgent.launcher.coreConf.isPythonVariablesSupported", false));
    }

    @Test
    void orElseGettersReadTheAppConfigAndDefaultOnlyForAbsentPaths() {
        setNewContext();
        assertEquals(100, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        assertEquals(7, ConfigurationManager.getAppConfigIntOrElse("no.such.path", 7));
        assertEquals(8L, ConfigurationManager.getAppConfigLongOrElse("no.such.path", 8L));
        assertEquals("x", ConfigurationManager.getAppConfigStringOrElse("no.such.path", "x"));
        // context.configBucket gives back the fourth argument of the context, which shows that
        // context values are part of the app config.
        assertEquals("localdev-test", ConfigurationManager.getAppConfigStringOrElse("context.configBucket", "x"));
    }

    @Test
    void rootProviderConfigOverridesRootConfAndReloadPicksUpItsChanges() {
        ConfigurationManager.setRootConfigProvider(context -> providedRootConfig);
        providedRootConfig = ConfigFactory.parseString(ROW_LIMIT + " = 5");
        setNewContext();
        assertEquals(5, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));

        providedRootConfig = ConfigFactory.parseString(ROW_LIMIT + " = 6");
        // Still 5: the new provided config is not seen until reload.
        assertEquals(5, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        ConfigurationManager.reload();
        assertEquals(6, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
    }

    @Test
    void getConfigReadsTheAppConfig() {
        ConfigurationManager.setRootConfigProvider(context -> ConfigFactory.parseString("webClientRetry.numberOfRetries = 2"));
        setNewContext();
        // getConfig returns the sub-tree at the path, so numberOfRetries is read relative to
        // webClientRetry.
        assertEquals(2, ConfigurationManager.getConfig("webClientRetry").getInt("numberOfRetries"));
    }
}
