/*
 * Enumerates three versioned access kinds with integer codes 1 to 3, and maps codes back to
 * constants through a map built once at class load.
 */
package com.tellario.core.model.context.versioning;

import java.util.HashMap;
import java.util.Map;

public enum VersionedAccessType {

    UNDEFINED(1),
    RAW_VERSION_ID_BASED(2),
    DAG_CONTEXT_ID_VERSION_TAG_ID_BASED(3);

    private static Map<Integer, VersionedAccessType> map;

    int value;

    static {
        map = new HashMap<>();
        for (VersionedAccessType v : VersionedAccessType.values()) {
            map.put(v.value, v);
        }
    }

    /**
     * Codes outside 1 to 3 return null. UNDEFINED is simply the constant for code 1, not a
     * fallback.
     */
    public static VersionedAccessType valueOf(int accessTypeValue) {
        return map.get(accessTypeValue);
    }

    public int getValue() {
        return value;
    }

    VersionedAccessType ( int value) {
        this.value = value;
    }
}
