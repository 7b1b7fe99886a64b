/*
 * Enumerates the four published asset kinds with codes 1 to 4 and resolves a code back to its
 * constant through a static map filled once at class load. Any other code resolves to null.
 */
package com.tellario.spark.model.marketplace;

import java.util.HashMap;
import java.util.Map;

public enum PublishedAssetType {

	DAG_CONTEXT_RELEASE(1),
	CONNECTION_TYPE(2),
	DATA_CONNECTION(3),
	HTML5_WEB_COMPONENT(4);

    private static final Map<Integer,PublishedAssetType> map = new HashMap<Integer,PublishedAssetType>();
    static {
        for (PublishedAssetType publishedAssetType : PublishedAssetType.values()) {
            map.put(publishedAssetType.value, publishedAssetType);
        }
    }
    public static PublishedAssetType valueOf(int publishedAssetType) {
        return map.get(publishedAssetType);
    }
	
    final int value;
    public int getValue() { return value; }
    PublishedAssetType(int value) {
        this.value = value;
    }
	
}
