/*
 * Checks the order in which config layers override each other for one key whose root.conf value is
 * 100. The labeled config is overridden by a SectionalRootConfigProvider block, and that block is
 * in turn overridden by pipeline conf rows held as a property of the current principal. setUp
 * places the labeled config straight into RootConfigRefresher's static map through reflection. It
 * keys the entry by a context with a random UUID, so entries from different tests never share a
 * key. tearDown removes the principal and the context and puts back a RootConfigProvider for the
 * other tests in the same JVM.
 */
package cloud.prirolix.spark.launcher.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cloud.prirolix.spark.launcher.background.scheduled.RootConfigRefresher;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.identity.BasePrincipal;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RootConfigProviderTest {

    private static final String ROW_LIMIT = "cittaAgent.launcher.coreConf.writeToConfRowLimit";

    private ConfigurationContext context;

    @BeforeEach
    void setUp() throws Exception {
        context = new ConfigurationContext("app-" + UUID.randomUUID(), "tenant", "env", "localdev-test");
        // What RootConfigRefresher would have fetched as the labeled config of this context.
        Field field = RootConfigRefresher.class.getDeclaredField("rootSelfConfigs");
        // setAccessible lets the test read the field whatever its declared access, and the
        // unchecked cast assumes the map's key and value types.
        field.setAccessible(true);
        ((Map<ConfigurationContext, Config>) field.get(null)).put(context, ConfigFactory.parseString(ROW_LIMIT + " = 1"));
        ConfigurationManager.setRootConfigProvider(new RootConfigProvider());
        ConfigurationManager.setConfigurationContext(context);
    }

    @AfterEach
    void tearDown() {
        BasePrincipal.removeCurrentPrincipal();
        ConfigurationManager.removeConfigurationContext();
        // The agent's own provider, as the shared agent of the launcher tests (same JVM) needs it.
        ConfigurationManager.setRootConfigProvider(new RootConfigProvider());
    }

    /**
     * The proxy answers getProperty and getPropertyNames from the given map. Any other call goes
     * to InvocationHandler.invokeDefault, which works only for default methods and throws for the
     * rest.
     */
    private static BasePrincipal principalWithProperties(Map<String, Object> properties) {
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getProperty":
                    return properties.get(args[0]);
                case "getPropertyNames":
                    return properties.keySet();
                default:
                    return InvocationHandler.invokeDefault(proxy, method, args);
            }
        };
        return (BasePrincipal) Proxy.newProxyInstance(BasePrincipal.class.getClassLoader(), new Class<?>[]{BasePrincipal.class}, handler);
    }

    @Test
    void labeledConfigOverridesRootConf() {
        // root.conf sets 100
        assertEquals(1, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
    }

    @Test
    void sectionalJobConfigOverridesLabeledConfigUntilClosed() {
        // Closing the block at the end of try restores the labeled value, as the assertion after
        // it checks.
        try (SectionalRootConfigProvider ignored = new SectionalRootConfigProvider(ConfigFactory.parseString(ROW_LIMIT + " = 2"))) {
            assertEquals(2, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        }
        assertEquals(1, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
    }

    @Test
    void pipelineConfRowsOverrideSectionalAndLabeledConfig() {
        Map<String, Object> properties = new HashMap<>();
        // The property holds a Config object, not text, and its value of 3 must beat both 2 and 1.
        properties.put("CURRENT_PIPELINE_CONF_AS_TABLE_ROWS", ConfigFactory.parseString(ROW_LIMIT + " = 3"));
        BasePrincipal.setCurrentPrincipal(principalWithProperties(properties));
        try (SectionalRootConfigProvider ignored = new SectionalRootConfigProvider(ConfigFactory.parseString(ROW_LIMIT + " = 2"))) {
            assertEquals(3, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        }
    }
}
