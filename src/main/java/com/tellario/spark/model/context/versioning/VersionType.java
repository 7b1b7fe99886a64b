/*
 * Kinds of version, draft or main, with int codes 1 and 2. valueOf(int) looks the code up in a map
 * filled when the enum loads and returns null for any other code.
 */
package com.tellario.spark.model.context.versioning;

import java.util.HashMap;
import java.util.Map;

public enum VersionType {
	
	DRAFT(1),MAIN(2);
	
	private static Map map = new HashMap<>(); 
	
	static {
     for (VersionType versionType : VersionType.values()) {
         map.put(versionType.value, versionType);
     }
 	}
	
	int value;
	VersionType(int value){
		this.value = value;
	}
	public static VersionType valueOf(int versionType) {
		return (VersionType) map.get(versionType);
	}
	public int getValue() {
		return value;
	}
	
	
}
