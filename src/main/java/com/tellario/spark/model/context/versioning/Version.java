/*
 * Represents one version of a DAG context, either a draft or a main version, with name,
 * description, parent version id, creation time and creator. Its version tag is resolved from
 * three sources. A draft with a user change set uses that change set's tag; otherwise the head-of
 * tag is used, falling back to the created-on tag. fromResultSet builds a Version from a joined
 * row and attaches each tag only when its prefixed columns exist and carry a positive id.
 * VersionHierarchyHelper walks parent links from a draft up to its nearest main version.
 */
package com.tellario.spark.model.context.versioning;

import com.tellario.aws.runtime.proxy.db.ResultSetHelper;
import com.tellario.core.model.Entity;
import com.tellario.core.model.context.versioning.BaseVersion;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Version extends BaseVersion{

	
	private String name;
	private String description;
	private VersionType versionType;
	private Long parentVersion;
	private long dagContextId;
	private VersionTag headOfVersionTag;
	private VersionTag rootOfVersionTag;
	private VersionTag createdOnVersionTag;
	private UserChangeSet userChangeSet;
	private OffsetDateTime createdOn;
	private Long createdByUserId;

	public Version() {
		super();
	}

	/**
	 * Leaves createdOn and createdByUserId null.
	 */
	public Version(Long Id, String name, String description, VersionType versionType, Long parentVersion, long dagContextId) {
		this(Id, name, description, versionType, parentVersion, dagContextId, null, null);
	}

	public Version(Long Id, String name, String description, VersionType versionType, Long parentVersion, long dagContextId, OffsetDateTime dateTime, Long userId) {
		super(Id);
		this.setCreatedByUserId(userId);
		this.setName(name);
		this.setDescription(description);
		this.setVersionType(versionType);
		this.setParentVersion(parentVersion);
		this.setDagContextId(dagContextId);
		this.setCreatedOn(dateTime);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Throws NullPointerException while versionType is null, as after the default constructor or
	 * setVersionTypeValue with a code VersionType does not know.
	 */
	public int getVersionTypeValue() {
		return versionType.getValue();
	}

	public void setVersionTypeValue(int versionType) {
		this.versionType = VersionType.valueOf(versionType);
	}

	public VersionType getVersionType() {
		return versionType;
	}

	/**
	 * A draft is never a release. For any other version the answer comes from the resolved tag,
	 * and a NullPointerException is thrown when getVersionTag finds neither a head-of nor a
	 * created-on tag.
	 */
	@Override
	@JsonIgnore
	public boolean isRelease() {
		if (this.getVersionType() == VersionType.DRAFT)
			return false;
		return this.getVersionTag().getTagType() == VersionTag.VersionTagType.RELEASE;
	}

	public void setVersionType(VersionType versionType) {
		this.versionType = versionType;
	}

	public Long getParentVersion() {
		return parentVersion;
	}

	public void setParentVersion(Long parentVersion) {
		this.parentVersion = parentVersion;
	}

	@Override
	public long getDagContextId() {
		return dagContextId;
	}

	public void setDagContextId(long dagContextId) {
		this.dagContextId = dagContextId;
	}

	/**
	 * Order matters: a draft with a change set answers from the change set first. The assert,
	 * active only with -ea, requires a head-of tag to match the created-on tag. After that the
	 * head-of tag wins, then the created-on tag, and null when neither is set.
	 */
	public VersionTag getVersionTag() {
		if (this.getVersionType() == VersionType.DRAFT && this.getUserChangeSet() != null)
			return this.getUserChangeSet().getVersionTag();
		assert (this.headOfVersionTag == null || this.headOfVersionTag.getId()
				.equals(this.createdOnVersionTag.getId()));
		return this.headOfVersionTag == null ? this.createdOnVersionTag : this.headOfVersionTag;
	}

	/**
	 * Returns null rather than throwing when getVersionTag resolves no tag.
	 */
	@Override
	@JsonIgnore
	public Long getVersionTagId() {
		VersionTag versionTag = getVersionTag();
		if (versionTag == null)
			return null;
		return versionTag.getId();
	}

	/**
	 * Sets only the head-of tag. A draft with a change set still reports the change set's tag,
	 * because getVersionTag checks that case first.
	 */
	public void setVersionTag(VersionTag versionTag) {
		this.headOfVersionTag = versionTag;
	}

	/**
	 * Not a plain getter: it returns the resolved tag, so it can be the change set's tag or the
	 * created-on tag rather than the head-of field.
	 */
	public VersionTag getHeadOfVersionTag() {
		return getVersionTag();
	}

	public VersionTag getRootOfVersionTag() {
		return rootOfVersionTag;
	}

	public UserChangeSet getUserChangeSet() {
		return userChangeSet;
	}

	public void setUserChangeSet(UserChangeSet userChangeSet) {
		this.userChangeSet = userChangeSet;
	}

	@JsonIgnore
	public OffsetDateTime getCreatedOn() { return createdOn; }

	/**
	 * An unset date serializes as an empty string, which setCreatedOnString reads back as null.
	 */
	@JsonProperty("createdOn")
	public String getCreatedOnString() {
		if (createdOn == null)
			return "";
		return createdOn.toString();
	}

	@JsonIgnore
	public void setCreatedOn(OffsetDateTime createdOn) {
		this.createdOn = createdOn;
	}

	@JsonProperty("createdOn")
	public void setCreatedOnString(String createdOn) {
		if (createdOn == null || createdOn.isEmpty()) {
			this.setCreatedOn(null);
			return;
		}
		OffsetDateTime offsetDateTime = OffsetDateTime.parse(createdOn);
		this.setCreatedOn(offsetDateTime);
	}
	
	
	
	public void setRootOfVersionTag(VersionTag rootOfVersionTag) {
		this.rootOfVersionTag = rootOfVersionTag;
	}

	@Override
	public Long getCreatedByUserId() {
		return createdByUserId;
	}

	@Override
	@JsonIgnore
	public boolean isDraft() {
		return this.getVersionType() == VersionType.DRAFT;
	}

	public void setCreatedByUserId(Long createdByUserId) {
		this.createdByUserId = createdByUserId;
	}

	public VersionTag getCreatedOnVersionTag() {
		return createdOnVersionTag;
	}

	public void setCreatedOnVersionTag(VersionTag createdOnVersionTag) {
		this.createdOnVersionTag = createdOnVersionTag;
	}


	/**
	 * A missing parent or user (SQL NULL) comes back as null.
	 */
	public static Version fromResultSet(ResultSet rs) throws SQLException {
		// version_id and version_context_id are read with getLong, so SQL NULL becomes 0 there. A
		// version_type code with no matching VersionType gives a null type.
		Version dagVersion = new Version(rs.getLong("version_id"), rs.getString("version_name"),
				rs.getString("version_desc"), VersionType.valueOf(rs.getShort("version_type")),
				rs.getObject("version_parent_id", Long.class), rs.getLong("version_context_id"),
				rs.getObject("created_on", OffsetDateTime.class),
				rs.getObject("user_id", Long.class));

		// Each tag block runs only if the row has that tag's id column, so one method serves
		// queries with or without tag joins. VersionTag.fromResultSet reads the id with getLong,
		// so a NULL from an outer join arrives as 0, fails the > 0 check, and leaves the tag
		// unset.
		if (ResultSetHelper.hasColumn(rs, "head_of_version_tag_id")) {
			VersionTag headOfVersionTag = VersionTag.fromResultSet(rs, "head_of_");
			if (headOfVersionTag.getId() != null && headOfVersionTag.getId() > 0)
				dagVersion.setVersionTag(headOfVersionTag);
		}
		if (ResultSetHelper.hasColumn(rs, "root_of_version_tag_id")) {
			VersionTag rootOfVersionTag = VersionTag.fromResultSet(rs, "root_of_");
			if (rootOfVersionTag.getId() != null && rootOfVersionTag.getId() > 0)
				dagVersion.setRootOfVersionTag(rootOfVersionTag);
		}
		if (ResultSetHelper.hasColumn(rs, "created_on_version_tag_id")) {
			VersionTag createdOnVersionTag = VersionTag.fromResultSet(rs, "created_on_");
			if (createdOnVersionTag.getId() != null && createdOnVersionTag.getId() > 0)
				dagVersion.setCreatedOnVersionTag(createdOnVersionTag);
		}
		return dagVersion;
	}
	
	/**
	 * Indexes every version of one context by id; Collectors.toMap throws IllegalStateException if
	 * two versions share an id.
	 */
	public static class VersionHierarchyHelper {

		private final Map<Long, Version> versionMap;

		public VersionHierarchyHelper(List<Version> allVersionsForContext) {
			super();
			this.versionMap = allVersionsForContext.stream().collect(Collectors.toMap(Entity::getId, v -> v));
		}

		/**
		 * Recurses through parents until a non-draft appears. For example, draft 5 with parent 3,
		 * where 3 is a draft with parent 1 and 1 is main, returns version 1. An id missing from
		 * the map, or a draft whose parent is null and gets unboxed to long, ends in
		 * NullPointerException.
		 */
		public Version getClosestParentMainVersion(long versionId) {
			Version version = this.versionMap.get(versionId);
			if (version.getVersionType() != VersionType.DRAFT)
				return version;
			return getClosestParentMainVersion(version.getParentVersion());
		}

	}
}
