/*
 * Ties a display context to the user change set that holds a lock on it, keeping both ids and,
 * when loaded, the UserChangeSet itself. The nested UserLockVO pairs a display context id with a
 * version id.
 */
package com.tellario.spark.model.context.versioning;

import com.tellario.core.model.Entity;

public class UserChangeSetDisplayContextLock extends Entity {
	private long  displayContextId;
	private long  userChangeSetId;
	/**
	 * The constructor does not set this field, so it stays null until setUserChangeSet runs.
	 * Nothing keeps it in step with userChangeSetId.
	 */
	private UserChangeSet userChangeSet;
	
	public UserChangeSetDisplayContextLock() {
		super();
	}
	
	public UserChangeSetDisplayContextLock(Long UserChangeSetLockId, long displayContextId, long userChangeSetId) {
		super(UserChangeSetLockId);
		this.displayContextId = displayContextId;
		this.userChangeSetId = userChangeSetId;
	}

	public long getDisplayContextId() {
		return displayContextId;
	}
	public void setDisplayContextId(long displayContextId) {
		this.displayContextId = displayContextId;
	}
	public long getUserChangeSetId() {
		return userChangeSetId;
	}
	public void setUserChangeSetId(long userChangeSetId) {
		this.userChangeSetId = userChangeSetId;
	}

	public UserChangeSet getUserChangeSet() {
		return userChangeSet;
	}

	public void setUserChangeSet(UserChangeSet userChangeSet) {
		this.userChangeSet = userChangeSet;
	}
	
	/**
	 * Extends Entity, but both constructors call super() with no id, so callers that need an id
	 * must set it through Entity.
	 */
	public static class UserLockVO extends Entity {
		private long displayContextId;
		private Long versionId;
		
		public UserLockVO() {
			super();
		}

		/**
		 * versionId may be null, while displayContextId is a primitive and defaults to 0 when
		 * unset.
		 */
		public UserLockVO(long displayContextId, Long versionId) {
			super();
			this.displayContextId = displayContextId;
			this.versionId = versionId;
		}

		public long getDisplayContextId() {
			return displayContextId;
		}

		public void setDisplayContextId(long displayContextId) {
			this.displayContextId = displayContextId;
		}

		public Long getVersionId() {
			return versionId;
		}

		public void setVersionId(Long versionId) {
			this.versionId = versionId;
		}
		
		
	}
}
