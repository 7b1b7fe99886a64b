package com.tellario.spark.model.exec.ws;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind of persisted socket, stored as its int value. Each subclass returns exactly one of these.
 */
public enum WSPersistedConnectionType {
    USER_TERMINAL(1), // e.g client to server bidirectional connection
    USER_SWLH(2), // user to spark web launcher host
    SWLH(3), // spark web launcher host
    CONSUMER_APP_SWLH(4); // spark web launcher host to consumer app host bind.

    /**
     * Maps each stored int to its constant, filled once when the enum class loads.
     */
    private static Map map = new HashMap();

    static {
        for (WSPersistedConnectionType wsPersistedConnectionType : WSPersistedConnectionType.values()) {
            map.put(wsPersistedConnectionType.value, wsPersistedConnectionType);
        }
    }

    /**
     * Returns null for an int with no constant, so callers must handle an unknown stored value.
     */
    public static WSPersistedConnectionType valueOf(int wsPersistedConnectionType) {
        return (WSPersistedConnectionType) map.get(wsPersistedConnectionType);
    }

    public int getValue() {
        return this.value;
    }

    int value;

    WSPersistedConnectionType(int value) {
        this.value = value;
    }
}
