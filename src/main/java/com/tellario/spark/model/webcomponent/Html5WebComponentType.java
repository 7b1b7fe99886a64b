package com.tellario.spark.model.webcomponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static enum to identify what type of webcomponent this is.
 */
public enum Html5WebComponentType {
	
	OBJECT_FIELD_FORM_INPUT(1),
	APP_PAGE(2),
	RECORD_PAGE_VIEW(3), // Display a record in data-view mode.
	RECORD_PAGE_EDIT(4); // Display a record in data-edit mode.

	/**
	 * Code to type lookup built when the class loads; each code must be unique, since a later
	 * duplicate overwrites the earlier one.
	 */
	private static final Map<Integer, Html5WebComponentType> map;
	static {
        map = new HashMap<>();

        for (Html5WebComponentType componentType : Html5WebComponentType.values()) {
            map.put(componentType.value, componentType);
        }
}
	/**
	 * Returns null for any code outside 1 to 4; callers must handle null.
	 */
	public static Html5WebComponentType valueOf(int componentType) {
        return map.get(componentType);
	}

	
	int value;

	public int getValue() {
		return value;
	}

	Html5WebComponentType(int value) {
		this.value = value;
	}
}
