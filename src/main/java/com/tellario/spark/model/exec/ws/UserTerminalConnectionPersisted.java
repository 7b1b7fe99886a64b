/*
 * Persisted websocket connection for a user's terminal within a consumer app, tagged
 * USER_TERMINAL, which gives a type value of 1.
 */
package com.tellario.spark.model.exec.ws;

public class UserTerminalConnectionPersisted extends WebSocketConnectionPersisted {
    private long userId;
    private long consumerAppId;
    /**
     * Declared again with the same name as the base class field. The constructor fills both, but
     * the overridden accessors below read and write only this one. A later setClientConnectionId
     * therefore leaves the base copy holding the constructor value.
     */
    private String clientConnectionId; // to differentiate browser tabs/connections

    public UserTerminalConnectionPersisted() {
    }

    @Override
    public WSPersistedConnectionType getWsPersistedConnectionType() {
        return WSPersistedConnectionType.USER_TERMINAL;
    }

    public UserTerminalConnectionPersisted(Long id, String connectionId, long userId, long consumerAppId, String clientConnectionId) {
        super(id, connectionId, clientConnectionId);
        this.userId = userId;
        this.consumerAppId = consumerAppId;
        this.clientConnectionId = clientConnectionId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }
    /**
     * Overrides the base accessor so reads come from this class's own field.
     */
    @Override
    public String getClientConnectionId() {
        return clientConnectionId;
    }

    @Override
    public void setClientConnectionId(String clientConnectionId) {
        this.clientConnectionId = clientConnectionId;
    }
}
