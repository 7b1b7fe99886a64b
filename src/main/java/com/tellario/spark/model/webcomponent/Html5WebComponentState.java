/*
 * Numbers the lifecycle states 1 to 3 and resolves a code back to its constant through a map built
 * once at class load.
 */
package com.tellario.spark.model.webcomponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Current list of the supported states in the HTML5 webcomponent's lifecycle.
 */
public enum Html5WebComponentState {
	
	DRAFT(1),
	PUBLISHED(2),
	ARCHIVED(3);

	private static final Map<Integer, Html5WebComponentState> map;
	static {
        map = new HashMap<>();

        for (Html5WebComponentState componentState : Html5WebComponentState.values()) {
            map.put(componentState.value, componentState);
        }
}
	/**
	 * Overloads Enum.valueOf(String) with a lookup by numeric code. For example, valueOf(3) gives
	 * ARCHIVED, and any code other than 1, 2 or 3 yields null rather than an exception.
	 */
	public static Html5WebComponentState valueOf(int componentState) {
        return map.get(componentState);
	}

	int value;

	public int getValue() {
		return value;
	}

	Html5WebComponentState(int value) {
		this.value = value;
	}
}
