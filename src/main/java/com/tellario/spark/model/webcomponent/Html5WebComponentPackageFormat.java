/*
 * Maps each packaging format to a fixed numeric code and resolves a code back to its constant
 * through a static lookup table.
 */
package com.tellario.spark.model.webcomponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Current list of supported packaging formats for the HTML5 web components.
 */
public enum Html5WebComponentPackageFormat {
	ESM(1); // ES-Module based packages.

	/**
	 * Filled once from values() in the static block below, which runs after the constants exist.
	 * valueOf(int) returns null for codes not in the map; for example, valueOf(2) is null because
	 * only 1 is defined.
	 */
	private static final Map<Integer, Html5WebComponentPackageFormat> map;
	static {
        map = new HashMap<>();

        for (Html5WebComponentPackageFormat componentPackageFormat : Html5WebComponentPackageFormat.values()) {
            map.put(componentPackageFormat.value, componentPackageFormat);
        }
}
	public static Html5WebComponentPackageFormat valueOf(int componentPackageFormat) {
        return map.get(componentPackageFormat);
	}

	int value;

	public int getValue() {
		return value;
	}

	Html5WebComponentPackageFormat(int value) {
		this.value = value;
	}
}
