/*
 * Assigns instance types the integer codes Client 1 and Asset 2, and maps codes back through a
 * static table.
 */
package com.tellario.core.model.org;

import java.util.HashMap;
import java.util.Map;

public enum InstanceType {
    Client(1),
    Asset(2);

    private static Map<Integer,InstanceType> map = new HashMap<>();

    static {
        for (InstanceType legEnum : InstanceType.values()) {
            map.put(legEnum.value, legEnum);
        }
    }

    int value;

    InstanceType(int val) {
        value = val;
    }

    /**
     * Unknown codes, such as 0, give null.
     */
    public static InstanceType valueOf(int instanceType) {
        return map.get(instanceType);
    }

    public int getValue() {
        return value;
    }
}
