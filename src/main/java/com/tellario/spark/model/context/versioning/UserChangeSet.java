package com.tellario.spark.model.context.versioning;

import com.tellario.core.model.Entity;

/**
 * A user's set of draft changes, made under a version tag.
 */
public class UserChangeSet extends Entity {

	private VersionTag versionTag;

	public UserChangeSet() {
	}

	public VersionTag getVersionTag() {
		return versionTag;
	}

	public void setVersionTag(VersionTag versionTag) {
		this.versionTag = versionTag;
	}
}
