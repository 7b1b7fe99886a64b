/*
 * Guice modules for the websocket layer. The abstract base makes WebSocketConnectionSingleton a
 * singleton. The client module adds singleton bindings for the connection store and the message
 * registry. The persisted-store and message-router interfaces both bind to
 * WebSocketConnectionPersistedStoreBasicInMemoryImpl with no scope, so Guice may create a separate
 * instance for each injection point.
 */
package com.tellario.websocket;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class WebSocketGuiceModule {

    public static abstract class WebSocketModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(WebSocketConnectionSingleton.class).in(Scopes.SINGLETON);
        }
    }

    public static class WebSocketClientModule extends WebSocketModule {
        @Override
        protected void configure() {
            // Keeps the base module's singleton binding for WebSocketConnectionSingleton; without
            // this call that binding would be missing from the client injector.
            super.configure();
            bind(WebSocketConnectionStore.class)
                    .to(WebSocketConnectionStoreImpl.class)
                    .in(Scopes.SINGLETON);
            bind(
                    WebSocketConnectionSingleton.WebSocketConnectionPersistedStore.class
            )
                    .to(
                            WebSocketConnectionPersistedStoreBasicInMemoryImpl
                                    .class
                    );
            bind(WebSocketConnectionSingleton.WebSocketMessageRouter.class)
                    .to(
                            WebSocketConnectionPersistedStoreBasicInMemoryImpl
                                    .class
                    );
            bind(WebSocketMessageRegistry.class)
                    .to(WebSocketMessageRegistryImpl.class)
                    .in(Scopes.SINGLETON);
        }
    }

}
