/*
 * Describes one component of a solution package: a root context id, a version tag id, a component
 * type, and a display context held either as a bare id or as a loaded DAGContext. Once the
 * DAGContext object is set it takes over, so getDisplayContextId reads its id and
 * setDisplayContextId refuses any other id. The id field therefore only counts while
 * displayContext is null. The type is kept as an enum but reaches JSON only as its int value.
 */
package com.tellario.spark.model.context;

import com.tellario.core.model.VersionedEntity;
import com.tellario.core.model.context.DAGContext;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SolutionPackageComponent extends VersionedEntity {
	private Long rootDagContextId;
	private Long versionTagId;
	private SolutionPackageComponentType componentType;
	private long displayContextId;
	private DAGContext displayContext;
	
	public SolutionPackageComponent() {
		super();
	}

	/**
	 * componentTypeValue goes through SolutionPackageComponentType.valueOf, so a code with no
	 * matching type, such as 2, leaves componentType null.
	 */
	public SolutionPackageComponent(Long Id,Long rootDagContextId, Long versionTagId, int componentTypeValue,long displayContextId) {
		super(Id);
		this.rootDagContextId = rootDagContextId;
		this.versionTagId = versionTagId;
		this.setComponentTypeValue(componentTypeValue);
		this.displayContextId = displayContextId;
	}

	public Long getRootDagContextId() {
		return rootDagContextId;
	}

	public void setRootDagContextId(Long rootDagContextId) {
		this.rootDagContextId = rootDagContextId;
	}

	public Long getVersionTagId() {
		return versionTagId;
	}

	public void setVersionTagId(Long versionTagId) {
		this.versionTagId = versionTagId;
	}

	@JsonIgnore
	public SolutionPackageComponentType getComponentType() {
		return componentType;
	}

	@JsonIgnore
	public void setComponentType(SolutionPackageComponentType componentType) {
		this.componentType = componentType;
	}
	
	/**
	 * Throws NullPointerException while componentType is null, as after the default constructor or
	 * an unknown code.
	 */
	public int getComponentTypeValue() {
		return componentType.getValue();
	}
	
	public void setComponentTypeValue(int componentTypeValue) {
		setComponentType(SolutionPackageComponentType.valueOf(componentTypeValue));
	}
	
	public Long getDisplayContextId() {
		if (getDisplayContext() != null)
			return getDisplayContext().getId();
		else
			return displayContextId;
	}
	
	/**
	 * With a displayContext whose id is 7, passing 7 returns with no change and passing 8 throws.
	 * With no displayContext the value is stored, but a null argument is unboxed into the long
	 * field and throws NullPointerException.
	 */
	public void setDisplayContextId(Long displayContextId) {
		if (getDisplayContext() != null && getDisplayContext().getId().equals(displayContextId))
			return ;
		else if (getDisplayContext() != null && !getDisplayContext().getId().equals(displayContextId)) {
			throw new IllegalStateException("setter cannot be used when displayContext is not null");
		}
		this.displayContextId = displayContextId;
	}
	
	

	public DAGContext getDisplayContext() {
		return displayContext;
	}

	public void setDisplayContext(DAGContext displayContext) {
		this.displayContext = displayContext;
	}
	
	
}
