/*
 * The map is static and shared by every thread. createInjector builds and registers an injector
 * for a given context, and getInjector later finds it through the context set on the calling
 * thread via ConfigurationManager. So createInjector must have run for a context before any code
 * under that context asks for its injector.
 */
package cloud.prirolix.spark;

import com.tellario.aws.configuration.ConfigurationContext;
import com.tellario.aws.configuration.ConfigurationManager;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one Guice injector per configuration context.
 */
public class GuiceInjectorFactory {

    private static ConcurrentMap<ConfigurationContext, Injector> injectors = new ConcurrentHashMap<>();
    private static final Logger logger = LogManager.getLogger(GuiceInjectorFactory.class);

    public static synchronized void createInjector(String moduleClassName, ConfigurationContext configurationContext) {
        logger.debug("Creating the Guice injector");

        // A second call for the same context fails instead of replacing the injector that callers
        // may already hold; synchronization keeps two concurrent first calls from both passing
        // this check.
        if (injectors.containsKey(configurationContext)) {
            throw new RuntimeException("This method can be called only once in the lifetime of a application for one configuration coordinate. The injector already exists for coordinate: "
                    +configurationContext.toString());
        }

        Injector injector = Guice.createInjector(new DefaultGuiceModule(moduleClassName));
        injectors.put(configurationContext, injector);
    }

    public static Injector getInjector() {

        ConfigurationContext currentConfigurationContext = ConfigurationManager.getCurrentConfigurationContext();
        // Fails when the calling thread's current context has no registered injector, that is,
        // when createInjector was never called for it.
        if (!injectors.containsKey(currentConfigurationContext)) {
            throw new RuntimeException(String.format("This method can be called only after setting up the injector in %s",
                    GuiceInjectorFactory.class.getCanonicalName()));
        }
        return injectors.get(currentConfigurationContext);
    }
}
