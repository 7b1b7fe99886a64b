/*
 * Models an HTML5 web component: the web content it belongs to, its display, class and tag names,
 * developer code, and an optional atomic data type. It also has three enum attributes: type, state
 * and package format. Each enum attribute has a typed getter and setter hidden from JSON and an
 * int-valued pair that converts through that enum's static code lookup. This means serialized
 * output and the full constructor both work with numeric codes.
 */
package com.tellario.spark.model.webcomponent;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class Html5WebComponent extends Entity {

	/**
	 * Primitive long, so it reads 0 when never set.
	 */
	private long webContentId;

	/**
	 * For now only "ESM" packageFormat is supported.
	 */
	private Html5WebComponentPackageFormat packageFormat;
	/**
	 * Display name of the web-component.
	 */
	private String componentDisplayName;
	/**
	 * 'className' of the web-component.
	 */
	private String componentClassName;
	/**
	 * 'tagName' for web-components. To be used in tag creation.
	 */
	private String componentTagName;
	/**
	 * Value from Html5WebComponentType. Identifies which content this webcomponent is meant for.
	 */
	private Html5WebComponentType componentType;
	/**
	 * Code given by the webcomponent developer.
	 */
	private String componentCode;
	/**
	 * Value from Html5WebComponentState.
	 */
	private Html5WebComponentState componentState;
	/**
	 * The data type for which this webcomponent is meant for. Applicable when this component is used as an input field, or to display the data in a read-only form.
	 */
	private Integer atomicDataType;
	
	public Html5WebComponent() {
		super();
	}

	/**
	 * Enum arguments arrive as int codes and go through the *Value setters. A code with no
	 * matching constant stores null; for example, packageFormat 2 gives a null packageFormat.
	 */
	public Html5WebComponent(Long id, long webContentId, int componentType, int packageFormat, String componentClassName,
			String componentTagName, String componentCode, int componentState, String componentDisplayName, Integer atomicDataType) {
		super(id);
		this.webContentId = webContentId;
		this.componentCode = componentCode;
		this.componentDisplayName = componentDisplayName;
		this.setComponentStateValue(componentState);
		this.setComponentTypeValue(componentType);
		this.setPackageFormatValue(packageFormat);
		this.componentClassName = componentClassName;
		this.componentTagName = componentTagName;
		this.setAtomicDataTypeValue(atomicDataType);
	}

	public long getWebContentId() {
		return webContentId;
	}

	public void setWebContentId(long webContentId) {
		this.webContentId = webContentId;
	}

	/**
	 * Hidden from JSON so that only the int form from getPackageFormatValue is serialized.
	 */
	@JsonIgnore
	public Html5WebComponentPackageFormat getPackageFormat() {
		return packageFormat;
	}
	@JsonIgnore
	public void setPackageFormat(Html5WebComponentPackageFormat packageFormat) {
		this.packageFormat = packageFormat;
	}
	/**
	 * Unboxes through the enum, so packageFormat must be set. After the no-arg constructor or an
	 * unknown code this dereferences null.
	 */
	public int getPackageFormatValue() {
		return this.getPackageFormat().getValue();
	}
	/**
	 * Looks the code up with Html5WebComponentPackageFormat.valueOf(int), not the String-based
	 * Enum.valueOf.
	 */
	public void setPackageFormatValue(int packageFormat) {
		this.setPackageFormat(Html5WebComponentPackageFormat.valueOf(packageFormat));
	}

	public String getComponentClassName() {
		return componentClassName;
	}

	public void setComponentClassName(String componentClassName) {
		this.componentClassName = componentClassName;
	}

	public String getComponentTagName() {
		return componentTagName;
	}

	public void setComponentTagName(String componentTagName) {
		this.componentTagName = componentTagName;
	}

	@JsonIgnore
	public Html5WebComponentType getComponentType() {
		return componentType;
	}
	@JsonIgnore
	public void setComponentType(Html5WebComponentType componentType) {
		this.componentType = componentType;
	}
	/**
	 * Same rule as the package format: componentType must be non-null before this is called.
	 */
	public int getComponentTypeValue() {
		return this.getComponentType().getValue();
	}
	/**
	 * For example, 3 maps to RECORD_PAGE_VIEW; a code outside 1 to 4 stores null.
	 */
	public void setComponentTypeValue(int componentType) {
		this.setComponentType(Html5WebComponentType.valueOf(componentType));
	}

	public String getComponentCode() {
		return componentCode;
	}

	public void setComponentCode(String componentCode) {
		this.componentCode = componentCode;
	}

	@JsonIgnore
	public Html5WebComponentState getComponentState() {
		return componentState;
	}
	@JsonIgnore
	public void setComponentState(Html5WebComponentState componentState) {
		this.componentState = componentState;
	}
	/**
	 * Requires componentState to be set; a state read from an unknown code is null here.
	 */
	public int getComponentStateValue() {
		return this.getComponentState().getValue();
	}
	/**
	 * For example, 2 maps to PUBLISHED; codes other than 1 to 3 store null.
	 */
	public void setComponentStateValue(int componentState) {
		this.setComponentState(Html5WebComponentState.valueOf(componentState));
	}

	public String getComponentDisplayName() {
		return componentDisplayName;
	}

	public void setComponentDisplayName(String componentDisplayName) {
		this.componentDisplayName = componentDisplayName;
	}

	/**
	 * Unlike the other *Value accessors, this returns the stored Integer directly with no enum
	 * lookup, so it may be null.
	 */
	public Integer getAtomicDataTypeValue() {
		return atomicDataType;
	}

	/**
	 * Stores the raw id unchecked; any integer, or null, is accepted.
	 */
	public void setAtomicDataTypeValue(Integer atomicDataTypeId) {
		this.atomicDataType = atomicDataTypeId;
	}
}
