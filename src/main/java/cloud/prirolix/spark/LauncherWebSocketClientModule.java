/*
 * Sets up the Guice bindings for the launcher's WebSocket client, on top of the base WebSocket
 * module's bindings. A single LauncherWSPersistedStoreInMemoryImpl instance serves as both the
 * persisted-connection store and the message router. Incoming messages are routed by
 * LauncherWSMessageListenerRouter.
 */
package cloud.prirolix.spark;

import cloud.prirolix.spark.launcher.LauncherWSMessageListenerRouter;
import cloud.prirolix.spark.launcher.LauncherWSPersistedStoreInMemoryImpl;

import com.tellario.websocket.WebSocketConnectionSingleton;
import com.tellario.websocket.WebSocketConnectionStore;
import com.tellario.websocket.WebSocketConnectionStoreImpl;
import com.tellario.websocket.WebSocketGuiceModule;
import com.tellario.websocket.WebSocketMessageListenerRouter;
import com.tellario.websocket.WebSocketMessageRegistry;
import com.tellario.websocket.WebSocketMessageRegistryImpl;
import com.google.inject.Scopes;

public class LauncherWebSocketClientModule  extends WebSocketGuiceModule.WebSocketModule {
    
    @Override
    protected void configure(){
        // Keeps the parent module's bindings, which the bindings below add to.
        super.configure();

        bind(WebSocketConnectionStore.class).to(WebSocketConnectionStoreImpl.class).in(Scopes.SINGLETON);

        // Binding the concrete class as a singleton makes both interface bindings below resolve to
        // the same instance. Connections stored through the store view are therefore the ones the
        // router view sees.
        bind(LauncherWSPersistedStoreInMemoryImpl.class).in(Scopes.SINGLETON);
        bind(WebSocketConnectionSingleton.WebSocketConnectionPersistedStore.class).to(LauncherWSPersistedStoreInMemoryImpl.class);
        bind(WebSocketConnectionSingleton.WebSocketMessageRouter.class).to(LauncherWSPersistedStoreInMemoryImpl.class);

        bind(WebSocketMessageListenerRouter.class).to(LauncherWSMessageListenerRouter.class);

        bind(WebSocketMessageRegistry.class).to(WebSocketMessageRegistryImpl.class).in(Scopes.SINGLETON);
    }
}
