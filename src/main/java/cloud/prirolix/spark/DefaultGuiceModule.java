/*
 * Installs, at Guice configuration time, an application module chosen by fully qualified class
 * name. It loads the class reflectively and creates it through its no-argument constructor, while
 * a null or blank name leaves this module with no bindings.
 */
package cloud.prirolix.spark;

import com.tellario.util.StringUtils;
import com.google.inject.AbstractModule;

import java.lang.reflect.InvocationTargetException;

public class DefaultGuiceModule extends AbstractModule {

    private final String moduleClassName;

    public DefaultGuiceModule(String moduleClassName){
        this.moduleClassName = moduleClassName;
    }

    @Override
    protected void configure() {
        if (!StringUtils.isBlank(moduleClassName)) {
            try {
                Class<?> applicationGuiceModuleClass = Class.forName(moduleClassName);
                // The class must extend AbstractModule and have a no-argument constructor.
                AbstractModule abstractModule = (AbstractModule) applicationGuiceModuleClass.getDeclaredConstructor().newInstance();
                install(abstractModule);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                    | NoSuchMethodException | InvocationTargetException e) {
                // Reflective failures are rethrown unchecked, so creating the injector fails
                // rather than running without the application's bindings.
                throw new RuntimeException(e);
            }
        }
    }
}
