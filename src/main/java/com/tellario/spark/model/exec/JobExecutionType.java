/*
 * Maps the three job execution types to int codes 1 to 3; valueOf(int) resolves a code through a
 * static map and returns null for any other code.
 */
package com.tellario.spark.model.exec;

import java.util.HashMap;
import java.util.Map;

public enum JobExecutionType {
    BATCH(1),
    MICRO_BATCH(2),
    CONTINUOUS(3);

    int value;

    JobExecutionType(int value) {
        this.value = value;
    }
    private static final Map<Integer, JobExecutionType> map;

    static {
        map = new HashMap<Integer, JobExecutionType>();
        for (JobExecutionType jobExecutionType : JobExecutionType.values()) {
            map.put(jobExecutionType.value, jobExecutionType);
        }
    }

    public static JobExecutionType valueOf(int value) {
        return map.get(value);
    }

    public int getValue() {
        return value;
    }


}
