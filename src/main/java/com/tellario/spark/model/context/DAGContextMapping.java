/*
 * Records one parent-to-child link between two context ids, with the id handled by
 * VersionedEntity; it is a plain mutable holder with no validation.
 */
package com.tellario.spark.model.context;

import com.tellario.core.model.VersionedEntity;

public class DAGContextMapping extends VersionedEntity {
	private long parentContextId;
	private long childContextId;
	
	public DAGContextMapping() {
		super();
	}
	
	/**
	 * Id goes to VersionedEntity and both context ids are stored exactly as given.
	 */
	public DAGContextMapping(Long Id,long parentContextId, long childContextId) {
		super(Id);
		this.parentContextId = parentContextId;
		this.childContextId = childContextId;
	}
	
	public long getParentContextId() {
		return parentContextId;
	}
	public void setParentContextId(long parentContextId) {
		this.parentContextId = parentContextId;
	}
	public long getChildContextId() {
		return childContextId;
	}
	public void setChildContextId(long childContextId) {
		this.childContextId = childContextId;
	}	
}
