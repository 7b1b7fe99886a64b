/*
 * Database engine kinds, each with a numeric code and a name, looked up by code through a map
 * built once when the enum loads.
 */
package com.tellario.core.model;

import java.util.HashMap;
import java.util.Map;

public enum DBEngineType {
    APP_OBJECT_POSTGRES(1,"appObject"), ;
    private final static Map<Integer, DBEngineType> map = new HashMap<>();
    static {
        for (DBEngineType dbEngineType : DBEngineType.values()) {
            map.put(dbEngineType.value, dbEngineType);
        }
    }
    /**
     * Returns null for a code with no constant, such as 2.
     */
    public static DBEngineType valueOf(int value) {
        return map.get(value);
    }

    final int value;
    public int getValue() {
        return value;
    }
    DBEngineType(int value, String dbEngineName){
        this.value = value;
        this.dbEngineName = dbEngineName;
    }
    private final String dbEngineName;
    public String getDbEngineName() {
        return dbEngineName;
    }
}
