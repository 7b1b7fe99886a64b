/*
 * Write states with int codes spaced by ten, plus a lookup from code back to state.
 */
package com.tellario.spark.model.datatype.sparkwrite;

import java.util.HashMap;
import java.util.Map;

public enum AppObjectWriteStateEnum {
    STARTED(10), IN_PROGRESS(20), COMMIT(30);
    final int value;

    AppObjectWriteStateEnum(int value) {
        this.value = value;
    }

    private static final Map<Integer, AppObjectWriteStateEnum> map = new HashMap<>();

    static {
        for (AppObjectWriteStateEnum appObjectWriteStateEnum : values()) {
            map.put(appObjectWriteStateEnum.value, appObjectWriteStateEnum);
        }
    }

    /**
     * Returns null instead of throwing for an unmapped code: 20 gives IN_PROGRESS, but 25 gives
     * null.
     */
    public static AppObjectWriteStateEnum valueOf(int appObjectWriteStateEnum) {
        return map.get(appObjectWriteStateEnum);
    }

    public int getValue() {
        return value;
    }
}
