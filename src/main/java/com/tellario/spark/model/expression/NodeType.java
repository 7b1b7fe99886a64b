/*
 * Enumerates expression node kinds, each with a unique int code from 1 to 22, and maps codes back
 * to constants through a static lookup table.
 */
package com.tellario.spark.model.expression;

import java.util.HashMap;
import java.util.Map;

public enum NodeType {

	Lambda(1),
	Parameter(2),        
	Equal(3),           
	NotEqual(4),
	LessThan(5),
	GreaterThan(6),
	LessThanEqual(7),
	GreaterThanEqual(8),
	In(9),
	NotIn(10),
	And(11),
	Or(12),
	Not(13),
	MemberAccess(14), 
	Constant(15),
	ParameterRef(16),
	Conditional(17),
	Assign(18),
	Add(19),
	Subtract(20),
	Multiply(21),
	Division(22);
	
    private static final Map<Integer,NodeType> map = new HashMap<Integer,NodeType>();
    static {
        for (NodeType nodeType : NodeType.values()) {
            map.put(nodeType.value, nodeType);
        }
    }
    public static NodeType valueOf(int nodeType) {
        return map.get(nodeType);
    }
	
    final int value;
    public int getValue() { return value; }
    NodeType(int value) {
        this.value = value;
    }
	
}
