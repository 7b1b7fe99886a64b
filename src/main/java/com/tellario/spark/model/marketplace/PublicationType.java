/*
 * Enumerates the two publication kinds with int codes 1 and 2. valueOf(int) maps a code back
 * through a static table and returns null for any other code.
 */
package com.tellario.spark.model.marketplace;

import java.util.HashMap;
import java.util.Map;

public enum PublicationType {

	PUBLIC(1),
	TENANT_INTERNAL(2);
	
    private static final Map<Integer,PublicationType> map = new HashMap<Integer,PublicationType>();
    static {
        for (PublicationType publicationType : PublicationType.values()) {
            map.put(publicationType.value, publicationType);
        }
    }
    public static PublicationType valueOf(int publicationType) {
        return map.get(publicationType);
    }
	
    final int value;
    public int getValue() { return value; }
    PublicationType(int value) {
        this.value = value;
    }
	

}
