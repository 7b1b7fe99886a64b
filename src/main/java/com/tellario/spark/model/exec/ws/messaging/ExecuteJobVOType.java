/*
 * Tags the kind of unit a job message runs, with a fixed int per constant so that the kind can be
 * sent as a number.
 */
package com.tellario.spark.model.exec.ws.messaging;

import java.util.HashMap;
import java.util.Map;

public enum ExecuteJobVOType {
    JOB_DEFINITION(1),
    ACTION_FLOW(2),
    ACTION(3),
    NONE(4);

    private static final Map<Integer, ExecuteJobVOType> map = new HashMap<Integer, ExecuteJobVOType>();
    static {
        for (ExecuteJobVOType executeJobVOType : ExecuteJobVOType.values()) {
            map.put(executeJobVOType.value, executeJobVOType);
        }
    }

    public static ExecuteJobVOType valueOf(int value) {
        return map.get(value);
    }

    public int getValue() {
        return value;
    }

    int value;

    ExecuteJobVOType(int value) {
        this.value = value;
    }
}
