/*
 * Maps the two instance kinds to fixed integer codes and back. valueOf(int) reads a lookup map
 * that the static block fills once from values() when the enum loads.
 */
package com.tellario.spark.model.datatype;

import java.util.HashMap;
import java.util.Map;

public enum ApplicationGroupInstanceType {
    APPLICATION_GROUP(1),
    SOLUTION_PACKAGE(2);

    private final int value;
    /**
     * The static map is filled in the static block; the enum constants are created before that
     * block runs.
     */
    private static final Map<Integer, ApplicationGroupInstanceType> map = new HashMap<>();

    static {
        for (var applicationGroupInstanceType : ApplicationGroupInstanceType.values()) {
            map.put(applicationGroupInstanceType.value, applicationGroupInstanceType);
        }
    }

    ApplicationGroupInstanceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unlike the built-in valueOf(String), this overload returns null for an unmatched code such
     * as 0 or 3 and does not throw.
     */
    public static ApplicationGroupInstanceType valueOf(int applicationGroupInstanceType) {
        return map.get(applicationGroupInstanceType);
    }
}
