/*
 * Persisted websocket connection between a user and a launcher host within a consumer app, tagged
 * USER_SWLH, which gives a type value of 2.
 */
package com.tellario.spark.model.exec.ws;

public class UserSWLHConnectionPersisted extends WebSocketConnectionPersisted {
    /**
     * Primitive longs, so these ids default to 0, not null, after the no-argument constructor.
     */
    private long userId;
    private long consumerAppId;

    private long swlhId;

    /**
     * The full constructor does not set this. It stays 0 until setSparkWebLauncherHostProcessId is
     * called, so callers that need it must set it after construction.
     */
    private long sparkWebLauncherHostProcessId;

    public UserSWLHConnectionPersisted() {
    }

    @Override
    public WSPersistedConnectionType getWsPersistedConnectionType() {
        return WSPersistedConnectionType.USER_SWLH;
    }

    /**
     * Hands the connection ids to the base class first. The host process id keeps its default of
     * 0.
     */
    public UserSWLHConnectionPersisted(Long id, String connectionId, long userId, long consumerAppId, long swlhId, String clientConnectionId) {
        super(id, connectionId, clientConnectionId);
        this.userId = userId;
        this.consumerAppId = consumerAppId;
        this.swlhId = swlhId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getSparkWebLauncherHostProcessId() {
        return sparkWebLauncherHostProcessId;
    }

    public void setSparkWebLauncherHostProcessId(long sparkWebLauncherHostProcessId) {
        this.sparkWebLauncherHostProcessId = sparkWebLauncherHostProcessId;
    }

    public long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }

    public long getSwlhId() {
        return swlhId;
    }

    public void setSwlhId(long swlhId) {
        this.swlhId = swlhId;
    }
}
