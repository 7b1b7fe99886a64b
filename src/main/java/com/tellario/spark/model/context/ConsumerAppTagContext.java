/*
 * Holds one link between a tag, a context and a consumer app, plus a context name, on top of the
 * id and deleted flag that Entity keeps. It is a plain mutable holder with no checks on its
 * values.
 */
package com.tellario.spark.model.context;

import com.tellario.core.model.Entity;

public class ConsumerAppTagContext extends Entity{
	private long contextId;
	private long tagId;
	private long consumerAppId;
	private String dagContextName;

	
	public ConsumerAppTagContext() {
		super();
	}
	
	/**
	 * The first argument becomes the Entity id and isDeleted also goes to Entity. The parameters
	 * list tagId before contextId, so positional callers must follow this order, not the field
	 * order.
	 */
	public ConsumerAppTagContext(long tagContextId, long tagId, long contextId, long consumerAppId,boolean isDeleted, String dagContextName) {
		super(tagContextId, isDeleted);
		this.contextId = contextId;
		this.tagId = tagId;
		this.consumerAppId = consumerAppId;
		this.dagContextName = dagContextName;
	}

	public long getConsumerAppId() {
		return consumerAppId;
	}

	public void setConsumerAppId(long consumerAppId) {
		this.consumerAppId = consumerAppId;
	}

	
	public long getContextId() {
		return contextId;
	}

	public void setContextId(long contextId) {
		this.contextId = contextId;
	}

	public long getTagId() {
		return tagId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public String getDagContextName() {
		return dagContextName;
	}

	public void setDagContextName(String dagContextName) {
		this.dagContextName = dagContextName;
	}
	
	
}
