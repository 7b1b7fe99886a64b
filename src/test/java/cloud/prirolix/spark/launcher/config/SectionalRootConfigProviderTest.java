/*
 * Checks two things about the job-scoped config of SectionalRootConfigProvider blocks. Another
 * thread opening and closing a block on the same context does not change the job config seen by
 * this thread. Closing an inner block gives back the outer block's value. Each test sets a
 * RootConfigProvider and a fresh context itself, and tearDown removes only the context.
 */
package cloud.prirolix.spark.launcher.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.typesafe.config.ConfigFactory;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SectionalRootConfigProviderTest {

    private static final String ROW_LIMIT = "cittaAgent.launcher.coreConf.writeToConfRowLimit";

    @AfterEach
    void tearDown() {
        ConfigurationManager.removeConfigurationContext();
    }

    @Test
    void anotherThreadsReloadKeepsTheJobConfigOfThisThread() throws Exception {
        // The provider the agent sets; an agent started in this JVM keeps working with it.
        ConfigurationManager.setRootConfigProvider(new RootConfigProvider());
        ConfigurationContext context = new ConfigurationContext("app-" + UUID.randomUUID(), "tenant", "env", "localdev-test");
        ConfigurationManager.setConfigurationContext(context);
        try (SectionalRootConfigProvider job = new SectionalRootConfigProvider(ConfigFactory.parseString(ROW_LIMIT + " = 2"))) {
            // Another message of the same context ends its job block meanwhile.
            Thread other = new Thread(() -> {
                ConfigurationManager.setConfigurationContext(context);
                // An empty block opened and closed at once stands for another message ending its
                // own job block.
                new SectionalRootConfigProvider(ConfigFactory.empty()).close();
                ConfigurationManager.removeConfigurationContext();
            });
            other.start();
            // join ensures the other thread's close has already happened before the value is read.
            other.join();

            assertEquals(2, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        }
    }

    @Test
    void closingAnIterationBlockGivesBackTheJobConfig() {
        ConfigurationManager.setRootConfigProvider(new RootConfigProvider());
        ConfigurationManager.setConfigurationContext(new ConfigurationContext("app-" + UUID.randomUUID(), "tenant", "env", "localdev-test"));
        try (SectionalRootConfigProvider job = new SectionalRootConfigProvider(ConfigFactory.parseString(ROW_LIMIT + " = 2"))) {
            try (SectionalRootConfigProvider iteration = new SectionalRootConfigProvider(ConfigFactory.parseString(ROW_LIMIT + " = 3"))) {
                // The inner block's 3 hides the outer 2 while it is open, and closing it brings
                // back 2.
                assertEquals(3, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
            }
            assertEquals(2, ConfigurationManager.getAppConfigIntOrElse(ROW_LIMIT, 7));
        }
    }
}
