/*
 * Persisted web socket connection record that adds a swlhId to the base connection fields and
 * reports its connection type as SWLH.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.spark.model.exec.ws.WSPersistedConnectionType;
import com.tellario.spark.model.exec.ws.WebSocketConnectionPersisted;

public class SWLHConnectionPersisted extends WebSocketConnectionPersisted {
    private Long swlhId;

    public SWLHConnectionPersisted() {
    }

    @Override
    public WSPersistedConnectionType getWsPersistedConnectionType() {
        return WSPersistedConnectionType.SWLH;
    }

    /**
     * Sends id, connection id and client connection id to the base constructor and keeps swlhId
     * here; swlhId is the third argument, before clientConnectionId.
     */
    public SWLHConnectionPersisted(Long id, String connectionId, Long swlhId,String clientConnectionId) {
        super(id, connectionId,clientConnectionId);
        this.swlhId = swlhId;
    }

    public Long getSwlhId() {
        return swlhId;
    }

    public void setSwlhId(Long swlhId) {
        this.swlhId = swlhId;
    }
}
