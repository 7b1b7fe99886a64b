/*
 * Keeps persisted WebSocket connections in a per-instance map, replacing the base class's map and
 * key function. The int key comes from the current configuration context and JWT user name, and
 * getKeyFromToken ignores the message header it is given.
 */
package cloud.prirolix.spark.launcher;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.websocket.WebSocketConnectionPersisted;
import com.tellario.websocket.WebSocketConnectionPersistedStoreBasicInMemoryImpl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * In-memory store of persisted WebSocket connections, keyed by configuration
 * coordinate and JWT user name.
 */
public class LauncherWSPersistedStoreInMemoryImpl extends WebSocketConnectionPersistedStoreBasicInMemoryImpl {

    private final ConcurrentMap<Integer, WebSocketConnectionPersisted> webSocketConnectionsPersisted =
            new ConcurrentHashMap<>();

    @Override
    public ConcurrentMap<Integer, WebSocketConnectionPersisted> getWebSocketConnectionsPersisted() {
        return webSocketConnectionsPersisted;
    }

    @Override
    protected <T extends Models.WebSocketMessageHeader> int getKeyFromToken(T webSocketMessageHeader){

        // Fails fast when no context is set on the calling thread, since the key depends on it.
        if (ConfigurationManager.getCurrentConfigurationContext() == null){
            throw new RuntimeException("Configuration Context must be set");
        }

        BasePrincipal principal = BasePrincipal.getCurrent();
        // With no principal the user part is empty, so every principal-less caller in one context
        // maps to the same key.
        String jwtUserName = (principal != null)  ? principal.getWebBaseUrl().getJWTUserName(): "";
        String uniqueKey =  ConfigurationManager.getCurrentConfigurationContext().toCoordinateKey()
                            + jwtUserName;
        // Only the hash of the joined string is kept, with no separator between the parts, so
        // coordinate "ab" with user "c" and coordinate "a" with user "bc" give the same key.
        return uniqueKey.hashCode();
    }
}
