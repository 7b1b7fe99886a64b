/*
 * Enumerates DAG context kinds, each with a fixed integer code. Constants are looked up by code
 * through a map built once when the enum loads. isRoot and isOwned each pick out four constants;
 * DEFAULT, FOLDER, ASSET and APP_NAVIGATION_GROUP fall in neither group.
 */
package com.tellario.core.model.context;

import com.tellario.core.model.StringResources;

import java.util.HashMap;
import java.util.Map;

public enum DAGContextType {
    ROOT(1),
    OWNED(2),
    DEFAULT(3),
    FOLDER(4),
    ASSET(5),
    PIPELINE(6),
    ROOT_APP_GROUP(7),
    DATA_TYPE_HOLDER(8),
    ROOT_SOLUTION_PACKAGE(9),
    SOLUTION_COMPONENT_HOLDER(10),
    AGI_SCENARIO_ROOT(11),
    APP_NAVIGATION_GROUP(12);

    final int value;

    private  static final Map<Integer, DAGContextType> map;

    static {
        map = new HashMap<Integer, DAGContextType>();
        for (DAGContextType v : DAGContextType.values()) {
            map.put(v.value, v);
        }
    }

    /**
     * Overloads the String-based valueOf. A code with no constant, such as 0 or 13, returns null.
     */
    public static DAGContextType valueOf(int dagContextType) {
        return map.get(dagContextType);
    }

    public int getValue() {
        return value;
    }

    public boolean isRoot() {
        return this == ROOT || this == ROOT_APP_GROUP || (this == ROOT_SOLUTION_PACKAGE) || (this == AGI_SCENARIO_ROOT);
    }

    public boolean isOwned() {
        return this == OWNED || this == PIPELINE || this == DATA_TYPE_HOLDER || (this == SOLUTION_COMPONENT_HOLDER);
    }

    DAGContextType ( int value) {
        this.value = value;
    }

    /**
     * Reads a display text from StringResources using a key derived from this constant.
     */
    public String getDisplayMessage() {
        return StringResources.getString(StringResources.getEnumDefaultMessageKey (this));
    }
}
