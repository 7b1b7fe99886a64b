/*
 * Holds the launcher-wide Guice bindings. The filter, persisted-filter and connection services
 * resolve to their default implementations through Guice's own providers and are kept as
 * singletons. The module also installs the WebSocket client module and binds the message-type
 * registry and the validation-error lookup. TestConnectionService is a separate ConnectionService
 * that builds a fixed connection for any key.
 */
package cloud.prirolix.spark.launcher;

import cloud.prirolix.spark.LauncherWebSocketClientModule;
import cloud.prirolix.spark.persistence.connection.ConnectionService;
import cloud.prirolix.spark.persistence.connection.DefaultConnectionService;
import cloud.prirolix.spark.persistence.filter.DefaultFilterPersistedService;
import cloud.prirolix.spark.persistence.filter.DefaultFilterService;
import cloud.prirolix.spark.persistence.filter.FilterPersistedService;
import cloud.prirolix.spark.persistence.filter.FilterService;

import com.tellario.core.model.ErrorCodes;
import com.tellario.core.model.ValidationErrorRetriever;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.connection.ConnectionType;
import com.tellario.spark.model.connection.DataConnection;
import com.tellario.spark.model.exec.ws.messaging.SparkWebSocketMessageTypeRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;

public class LauncherGuiceModule extends AbstractModule {

    @Override
    protected void configure() {

        // Binding to Guice's Provider of the default class makes Guice construct
        // DefaultFilterService with its injected dependencies. The singleton scope keeps one
        // instance per injector; the two bindings below work the same way.
        bind(new TypeLiteral<FilterService>(){})
                .toProvider(new TypeLiteral<Provider<DefaultFilterService>>(){})
                .in(Scopes.SINGLETON);

        bind(new TypeLiteral<FilterPersistedService>(){})
                .toProvider(new TypeLiteral<Provider<DefaultFilterPersistedService>>(){})
                .in(Scopes.SINGLETON);

        bind(new TypeLiteral <ConnectionService>(){})
                .toProvider(new TypeLiteral<Provider<DefaultConnectionService>>(){})
                .in(Scopes.SINGLETON);

        // Brings in the WebSocket client bindings, so one install of this module configures both.
        install(new LauncherWebSocketClientModule());
        bind(Models.WebSocketMessageTypeRegistry.class).to(SparkWebSocketMessageTypeRegistry.class);
        bind(ValidationErrorRetriever.class).to(ErrorCodes.class);
    }

    /*
        Test connection service
     */
    public static class TestConnectionService implements  ConnectionService {


        public TestConnectionService(){

        }

        @Override
        public DataConnection get(String connectionKey) {

            // Each call returns a new connection whose only variable part is the requested key;
            // the ids, name and the attached ConnectionType ("key1", "csv") are fixed.
            DataConnection dataConnection = new DataConnection(-1L, 1L, "Connection1", connectionKey, 1L);

            ConnectionType connectionType =  new ConnectionType(-1L, "key1", -1f, "", -1L, "csv", "");

            dataConnection.setConnectionType(connectionType);

            return  dataConnection;
        }
    }
}
