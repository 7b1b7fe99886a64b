/*
 * In-memory persisted-connection store that also serves as the message router, mapping an access
 * token to the connection id opened for it. Entries are keyed by the hashCode of the token's
 * parsed JWT claims. Create, lookup and removal each re-parse the header's access token and must
 * see equal claims to reach the same entry. The map is static, so every instance shares one set of
 * entries.
 */
package com.tellario.websocket;

import com.tellario.core.model.ws.messaging.Models;
import com.google.inject.Inject;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTParser;

import java.text.ParseException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WebSocketConnectionPersistedStoreBasicInMemoryImpl implements
        WebSocketConnectionSingleton.WebSocketConnectionPersistedStore,
        WebSocketConnectionSingleton.WebSocketMessageRouter {

    private static final ConcurrentMap<Integer, WebSocketConnectionPersisted> webSocketConnectionsPersisted = new ConcurrentHashMap<>();
    public ConcurrentMap<Integer, WebSocketConnectionPersisted> getWebSocketConnectionsPersisted() {
        return webSocketConnectionsPersisted;
    }

    @Inject
    public WebSocketConnectionPersistedStoreBasicInMemoryImpl() {
    }

    @Override
    public Models.BaseWebSocketConnectionPersisted createWSPersistedForNewWSConnection(Models.WebSocketMessageHeader webSocketMessageHeader) {
        WebSocketConnectionPersisted webSocketConnectionPersisted = new WebSocketConnectionPersisted(webSocketMessageHeader.getConnectionId());
        int keyFromToken = getKeyFromToken(webSocketMessageHeader);
        // put overwrites, so a later connection for a token with equal claims replaces the earlier
        // entry.
        getWebSocketConnectionsPersisted().put(keyFromToken, webSocketConnectionPersisted);
        return webSocketConnectionPersisted;
    }

    // Connections are keyed by the hash of the access token's JWT claims
    protected <T extends Models.WebSocketMessageHeader> int getKeyFromToken(T webSocketMessageHeader)  {
        try {
            JWT jwt = JWTParser.parse(webSocketMessageHeader.getAccessToken());
            // A token that JWTParser cannot parse is rethrown as an unchecked RuntimeException,
            // which aborts the create, lookup or removal that asked for the key.
            return jwt.getJWTClaimsSet().getClaims().hashCode();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T extends Models.WebSocketMessageBody> Models.BaseWebSocketConnectionPersisted
            getWSConnectionMessageMustBeSentTo(Models.WebSocketMessage<T> webSocketMessage) {
        int keyFromToken = getKeyFromToken(webSocketMessage.getWebSocketMessageHeader());
        // Returns null when no entry matches the token, which WebSocketConnectionSingleton treats
        // as no route.
        return getWebSocketConnectionsPersisted().get(keyFromToken) ;
    }

    @Override
    public void removeWSPersistedForExistingWSConnection(Models.WebSocketMessageHeader webSocketMessageHeader) {
        int keyFromToken = getKeyFromToken(webSocketMessageHeader);
        getWebSocketConnectionsPersisted().remove(keyFromToken);
    }

    @Override
    public void clear() {
        getWebSocketConnectionsPersisted().clear();
    }

}
