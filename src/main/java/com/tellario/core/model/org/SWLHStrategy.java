/*
 * Pairs each SWLH strategy with an integer code and a priority, and resolves codes through a
 * static map filled from every constant.
 */
package com.tellario.core.model.org;

import java.util.HashMap;
import java.util.Map;

public enum SWLHStrategy {
    /**
     * Priority order differs from code order: GLOBAL_SAAS has the smallest priority number, 20,
     * and NONE the largest, 1000.
     */
    NONE(0,1000),
    PER_CONSUMER_APP(2,60),
    PER_INSTANCE(3,40),
    PER_INSTANCE_PER_CONSUMER_APP_TYPE(5,80),
    GLOBAL_SAAS(6,20),
    PER_CONSUMER_APP_USER(7,140),
    PER_ROOT_DAG_CONTEXT(8,100),
    PER_VERSION_TAG(9,120);

    private static Map<Integer,SWLHStrategy> map = new HashMap<>();

    static {
        for (SWLHStrategy legEnum : SWLHStrategy.values()) {
            map.put(legEnum.value, legEnum);
        }
    }

    int value;
    int priority;

    SWLHStrategy(int value,int priority) {
        this.value = value;
        this.priority = priority;
    }

    /**
     * Codes skip 1 and 4, so those give null.
     */
    public static SWLHStrategy valueOf(int swlhStrategy) {
        return map.get(swlhStrategy);
    }

    public int getValue() {
        return value;
    }

    public int getPriority() {
        return priority;
    }
}
