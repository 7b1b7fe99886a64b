/*
 * A named tag of type release, trunk or branch that points to a head version and a root version.
 * getVersionId and setVersionId read and write the same field as the head-version accessors.
 * fromResultSet reads a tag from columns that share a prefix, which lets one row carry several
 * tags.
 */
package com.tellario.spark.model.context.versioning;

import com.tellario.core.model.Entity;
import com.tellario.core.model.enrollment.EnrollmentEntity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class VersionTag extends Entity implements EnrollmentEntity {
	private String name;
	/**
	 * RELEASE applies only through the no-arg constructor; the full constructor overwrites it,
	 * with null if the caller passes null.
	 */
	private VersionTagType tagType = VersionTagType.RELEASE;
	private Long headVersionId;
	private Long rootVersionId;

	public VersionTag() {
		super();
	}

	public VersionTag(Long Id, String name, VersionTagType tagType, Long headVersionId, Long rootVersionId) {
		super(Id);
		this.name = name;
		this.tagType = tagType;
		this.headVersionId = headVersionId;
		this.rootVersionId = rootVersionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VersionTagType getTagType() {
		return tagType;
	}

	public void setTagType(VersionTagType tagType) {
		this.tagType = tagType;
	}

	/**
	 * Throws NullPointerException while tagType is null, as after an unknown code was mapped.
	 */
	public int getTagTypeValue() {
		return this.getTagType().getValue();
	}

	public void setTagTypeValue(int tagTypeValue) {
		this.setTagType(VersionTagType.valueOf(tagTypeValue));
	}

	public Long getVersionId() {
		return headVersionId;
	}

	public void setVersionId(Long versionId) {
		this.headVersionId = versionId;
	}

	public Long getHeadVersionId() {
		return headVersionId;
	}

	public void setHeadVersionId(Long versionId) {
		this.headVersionId = versionId;
	}

	public Long getRootVersionId() {
		return rootVersionId;
	}

	public void setRootVersionId(Long rootVersionId) {
		this.rootVersionId = rootVersionId;
	}

	/**
	 * With prefix "head_of_" it reads head_of_version_tag_id, head_of_version_tag_name and so on.
	 * getLong turns SQL NULL ids into 0, and an unknown type code yields a null tagType.
	 */
	public static VersionTag fromResultSet(ResultSet rs, String columnPrefix) throws SQLException {
		return new VersionTag(rs.getLong(columnPrefix + "version_tag_id"),
				rs.getString(columnPrefix + "version_tag_name"),
				VersionTagType.valueOf(rs.getInt(columnPrefix + "version_tag_type_id")),
				rs.getLong(columnPrefix + "version_id"),
				rs.getLong(columnPrefix + "root_version_id"));
	}

	public enum VersionTagType {

		RELEASE(1), TRUNK(2), BRANCH(3);

		/**
		 * Raw map keyed by the boxed int codes, so valueOf casts the result and returns null for
		 * codes no constant carries.
		 */
		private static Map map = new HashMap<>();

		static {
			for (VersionTagType tagType : VersionTagType.values()) {
				map.put(tagType.value, tagType);
			}
		}

		public static VersionTagType valueOf(int tagTypeValue) {
			return (VersionTagType) map.get(tagTypeValue);
		}

		final int value;

		public int getValue() {
			return this.value;
		}

		public boolean isRelease() {
			return this == RELEASE;
		}

		VersionTagType(int value) {
			this.value = value;
		}
	}
}
