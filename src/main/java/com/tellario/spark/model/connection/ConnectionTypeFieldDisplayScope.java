/*
 * Two display scopes, each with a stored int code. A static map from code to constant is filled
 * from values() when the class initializes, which lets the int stored on ConnectionTypeField be
 * turned back into a constant.
 */
package com.tellario.spark.model.connection;

import java.util.HashMap;
import java.util.Map;

public enum ConnectionTypeFieldDisplayScope {

    GLOBAL(1), FILTER(2);

    static final private Map<Integer, ConnectionTypeFieldDisplayScope> map = new HashMap<Integer, ConnectionTypeFieldDisplayScope>();

    static {
        for (ConnectionTypeFieldDisplayScope e : ConnectionTypeFieldDisplayScope.values()) {
            map.put(e.value, e);
        }
    }

    /**
     * Returns null for a code with no constant, such as 3. This overloads the built-in
     * valueOf(String) rather than replacing it, because the parameter type differs.
     */
    static public ConnectionTypeFieldDisplayScope valueOf(int t) {
        return map.get(t);
    }

    int value;

    public int getValue() {
        return this.value;
    }

    ConnectionTypeFieldDisplayScope(int value) {
        this.value = value;
    }
}
