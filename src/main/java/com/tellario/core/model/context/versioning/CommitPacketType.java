/*
 * Enumerates commit packet kinds, STANDARD (1) and DELTA (2), and maps an integer code back to its
 * constant through a map filled once at class load.
 */
package com.tellario.core.model.context.versioning;

import java.util.HashMap;
import java.util.Map;

public enum CommitPacketType {

    STANDARD(1), DELTA(2);

    private static final Map<Integer, CommitPacketType> map;

    int value;

    static {
        map = new HashMap<Integer, CommitPacketType>();
        for (CommitPacketType v : CommitPacketType.values()) {
            map.put(v.value, v);
        }
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static CommitPacketType valueOf(int commitPacketType) {
        return map.get(commitPacketType);
    }

    public int getValue() {
        return value;
    }

    CommitPacketType ( int value) {
        this.value = value;
    }
}
