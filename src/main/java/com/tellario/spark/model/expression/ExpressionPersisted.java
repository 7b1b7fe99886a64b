/*
 * Holds one node of an expression tree in a flat, persistable form. Each child node is referred to
 * by a Long id field rather than by an object reference, and the node's kind is a NodeType. The
 * three enum fields are excluded from JSON by @JsonIgnore and travel as int codes through the
 * ...Value accessors, which convert with getValue and valueOf. entityCode and rootExprId are also
 * excluded from JSON, and the full constructor does not set them.
 */
package com.tellario.spark.model.expression;

import com.tellario.core.model.VersionedEntity;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExpressionPersisted extends VersionedEntity {
	
	private String entityCode;
	private Long rootExprId;
	private NodeType nodeType;
	private Long param0ExpressionId;
	private Long bodyExprId;
	private Long leftExprId;
	private Long rightExprId;
	private Long memberAccessObjectExprId; 
	private String memberAccessObjectMember;
	private Boolean memberAccessIsNavigation;
	private String constantValue;
	private DataTypeEnum constantAtomicTypeEnum;
	private String parameterName;
	private DataTypeEnum parameterDataTypeEnum;
	private Long parameterDataTypeId;
	private Long parameterRefId;
	private Long testExprId;              // used in conditional expressions (Conditional)
	private Long ifTrueExprId;            // used in conditional expressions (Conditional)
	private Long ifFalseExprId;           // used in conditional expressions (Conditional)
	

	/**
	 * Leaves every field null, including the node type, so getNodeTypeValue fails until a type is
	 * set.
	 */
	public ExpressionPersisted() {
		
	}
	
	/**
	 * Takes the three enum fields as int codes and converts them through the ...Value setters. For
	 * example, nodeType 17 becomes NodeType.Conditional, and an int with no matching NodeType
	 * constant leaves nodeType null. entityCode and rootExprId stay null here and must be set
	 * separately.
	 */
	public ExpressionPersisted(Long id, 
			int nodeType,
			Long param0ExpressionId,
			Long bodyExprId,
			Long leftExprId,
			Long rightExprId,
	        Long memberAccessObjectExprId, 
	        String  memberAccessObjectMember,
	        Boolean memberAccessIsNavigation,
			String constantValue,
			int constantAtomicTypeEnum,
			String parameterName,
			int parameterDataTypeEnum,
			Long parameterDataTypeId,
			Long parameterRefId,
			Long testExprId,
			Long ifTrueExprId,
			Long ifFalseExprId) {
		super(id);
		this.setNodeTypeValue(nodeType);
		this.param0ExpressionId = param0ExpressionId;
        this.bodyExprId = bodyExprId;
		this.leftExprId = leftExprId;
		this.rightExprId = rightExprId;
		this.memberAccessObjectExprId = memberAccessObjectExprId;
		this.memberAccessObjectMember = memberAccessObjectMember;
		this.memberAccessIsNavigation = memberAccessIsNavigation;
		this.constantValue = constantValue;
		this.setConstantAtomicTypeEnumValue(constantAtomicTypeEnum);
        this.parameterName = parameterName;
		this.setParameterDataTypeEnumValue(parameterDataTypeEnum);
        this.parameterDataTypeId = parameterDataTypeId;
        this.parameterRefId = parameterRefId;
		this.testExprId = testExprId;
		this.ifTrueExprId = ifTrueExprId;
		this.ifFalseExprId = ifFalseExprId;
	}
	
	/**
	 * Overrides the base class's entity code accessor but keeps the value in this class's own
	 * field, which is hidden from JSON.
	 */
	@Override
	@JsonIgnore
	public String getEntityCode() {
		return entityCode;
	}

	@Override
	@JsonIgnore
	public void setEntityCode(String value) {
		entityCode = value;
	}
	
	/**
	 * Neither constructor sets this id, and it is excluded from JSON.
	 */
	@JsonIgnore
	public Long getRootExprId() {
		return this.rootExprId;
	}
	
	@JsonIgnore
	public void setRootExprId(Long value) {
		this.rootExprId = value;
	}
	
	@JsonIgnore
	public NodeType getNodeType() {
		return nodeType;
	}

	@JsonIgnore
	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}
	
    /**
     * Serialized form of the node type: returns its int code, e.g. 11 for And. It throws
     * NullPointerException when nodeType is null.
     */
    public int getNodeTypeValue() {
        return getNodeType().getValue();
    }
    
    /**
     * Deserialization path for the node type. An unmapped code such as 0 or 23 stores null,
     * because NodeType.valueOf is a plain map lookup.
     */
    public void setNodeTypeValue(int value) {
    	setNodeType( NodeType.valueOf(value) );
    }

	public Long getParam0ExpressionId() {
		return param0ExpressionId;
	}
	
	public void setParam0ExpressionId(Long param0ExpressionId) {
		this.param0ExpressionId = param0ExpressionId;
	}

	public Long getBodyExprId() {
		return bodyExprId;
	}
	
	public void setBodyExprId(Long bodyExprId) {
		this.bodyExprId = bodyExprId;
	}
	
	public Long getLeftExprId() {
		return leftExprId;
	}

	public void setLeftExprId(Long leftExprId) {
		this.leftExprId = leftExprId;
	}

	public Long getRightExprId() {
		return rightExprId;
	}

	public void setRightExprId(Long rightExprId) {
		this.rightExprId = rightExprId;
	}

	public Long getMemberAccessObjectExprId() {
		return memberAccessObjectExprId;
	}

	public void setMemberAccessObjectExprId(Long memberAccessObjectExprId) {
		this.memberAccessObjectExprId = memberAccessObjectExprId;
	}

	public String getMemberAccessObjectMember() {
		return memberAccessObjectMember;
	}

	public void setMemberAccessObjectMember(String memberAccessObjectMember) {
		this.memberAccessObjectMember = memberAccessObjectMember;
	}

	public String getConstantValue() {
		return constantValue;
	}
	
	public void setConstantValue(String constantValue) {
		this.constantValue = constantValue;
	}
	
	@JsonIgnore
	public DataTypeEnum getConstantAtomicTypeEnum() {
		return constantAtomicTypeEnum;
	}
	
	@JsonIgnore
	public void setConstantAtomicTypeEnum(DataTypeEnum constantAtomicTypeEnum) {
		this.constantAtomicTypeEnum = constantAtomicTypeEnum;
	}
	
	/**
	 * Returns null rather than failing when no constant type is set, so a node without a constant
	 * serializes this property as null.
	 */
	public Integer getConstantAtomicTypeEnumValue() {
		if (this.getConstantAtomicTypeEnum()==null) return null;
		return getConstantAtomicTypeEnum().getValue();
	}
	
	/**
	 * Takes a primitive int, so the code always goes through DataTypeEnum.valueOf. The full
	 * constructor calls it for every node.
	 */
	public void setConstantAtomicTypeEnumValue(int value) {
		this.setConstantAtomicTypeEnum( DataTypeEnum.valueOf(value) );
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	
	@JsonIgnore
	public DataTypeEnum getParameterDataTypeEnum() {
		return parameterDataTypeEnum;
	}
	
	@JsonIgnore
	public void setParameterDataTypeEnum(DataTypeEnum parameterDataTypeEnum) {
		this.parameterDataTypeEnum = parameterDataTypeEnum;
	}
	
	/**
	 * Uses the same null-tolerant conversion as the constant type: a missing parameter data type
	 * yields null instead of an exception.
	 */
	public Integer getParameterDataTypeEnumValue() {
		if (this.getParameterDataTypeEnum()==null) return null;
		return getParameterDataTypeEnum().getValue();
	}
	
	public void setParameterDataTypeEnumValue(int value) {
		this.setParameterDataTypeEnum( DataTypeEnum.valueOf(value) );
	}

	public Long getParameterDataTypeId() {
		return parameterDataTypeId;
	}

	public void setParameterDataTypeId(Long parameterDataTypeId) {
		this.parameterDataTypeId = parameterDataTypeId;
	}

	/**
	 * A boxed Boolean, so null stays distinct from false.
	 */
	public Boolean getMemberAccessIsNavigation() {
		return memberAccessIsNavigation;
	}

	public void setMemberAccessIsNavigation(Boolean memberAccessIsNavigation) {
		this.memberAccessIsNavigation = memberAccessIsNavigation;
	}

	public Long getParameterRefId() {
		return parameterRefId;
	}

	public void setParameterRefId(Long parameterRefId) {
		this.parameterRefId = parameterRefId;
	}

	public Long getIfTrueExprId() {
		return ifTrueExprId;
	}

	public void setIfTrueExprId(Long ifTrueExprId) {
		this.ifTrueExprId = ifTrueExprId;
	}

	public Long getIfFalseExprId() {
		return ifFalseExprId;
	}

	public void setIfFalseExprId(Long ifFalseExprId) {
		this.ifFalseExprId = ifFalseExprId;
	}

	public Long getTestExprId() {
		return testExprId;
	}

	public void setTestExprId(Long testExprId) {
		this.testExprId = testExprId;
	}
}
