/*
 * Maps each component type to a fixed int code and back; the lookup map is filled from values()
 * when the enum class loads.
 */
package com.tellario.spark.model.context;

import java.util.HashMap;
import java.util.Map;

public enum SolutionPackageComponentType {
	
	DAG_CONTEXT(1);
	
	
	private static final Map<Integer,SolutionPackageComponentType> map = new HashMap<Integer,SolutionPackageComponentType>();
	
	 static {
	        for (SolutionPackageComponentType solutionPackageComponentType : SolutionPackageComponentType.values()) {
	            map.put(solutionPackageComponentType.value, solutionPackageComponentType);
	        }
	    }

	
	
	int value;
	SolutionPackageComponentType(int value){
		this.value = value;
	}
	
	/**
	 * Overloads Enum.valueOf(String) with an int lookup; a code that no constant carries, such as
	 * 0, returns null.
	 */
	public static SolutionPackageComponentType valueOf(int componentTypeValue) {
		return map.get(componentTypeValue);
	}
	
	public int getValue() {
		return value;
	}
}
