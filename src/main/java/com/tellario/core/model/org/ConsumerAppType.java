/*
 * Gives consumer application types integer codes, Development 1 and Execution 2, and keeps a
 * static map for looking up a constant from its code.
 */
package com.tellario.core.model.org;

import java.util.HashMap;
import java.util.Map;

public enum ConsumerAppType {
    Development(1),
    Execution(2);

    private static Map<Integer, ConsumerAppType> map = new HashMap<>();

    static {
        for (ConsumerAppType legEnum : ConsumerAppType.values()) {
            map.put(legEnum.value, legEnum);
        }
    }

    private final int value;

    ConsumerAppType(int val) {
        value = val;
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static ConsumerAppType valueOf(int consumerAppTypeValue) {
        return map.get(consumerAppTypeValue);
    }

    public int getValue() {
        return value;
    }
}
