/*
 * Persisted websocket connection that ties a consumer app to a launcher host. It adds both ids to
 * the connection and client connection ids kept by the base class.
 */
package com.tellario.spark.model.exec.ws;

public class ConsumerAppSWLHConnectionPersisted extends WebSocketConnectionPersisted {
    /**
     * Boxed, so both ids are null after the no-argument constructor until set.
     */
    private Long consumerAppId;
    private Long swlhId;

    public ConsumerAppSWLHConnectionPersisted() {
    }

    /**
     * A fixed tag, so getWsPersistedConnectionTypeValue on this class yields 4.
     */
    @Override
    public WSPersistedConnectionType getWsPersistedConnectionType() {
        return WSPersistedConnectionType.CONSUMER_APP_SWLH;
    }

    public ConsumerAppSWLHConnectionPersisted(Long id, String connectionId, Long consumerAppId, Long swlhId, String clientConnectionId) {
        super(id, connectionId, clientConnectionId);
        this.consumerAppId = consumerAppId;
        this.swlhId = swlhId;
    }
    public Long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(Long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }

    public Long getSwlhId() {
        return swlhId;
    }

    public void setSwlhId(Long swlhId) {
        this.swlhId = swlhId;
    }
}
