/*
 * Base type for one change between two versions of a data type. It yields Liquibase changes, an
 * apply order used for sorting, and the data type it applies to.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.spark.model.datatype.persisted.DataTypePersisted;

import java.util.stream.Stream;

import liquibase.change.Change;

public abstract class DataTypePersistedDiff {

	/**
	 * Null until set. DataTypePersistedDiffCollection puts a diff whose target is an
	 * ApplicationTypePersisted into that application's change set, and all other diffs into the
	 * group-level set.
	 */
	private DataTypePersisted appliesTo;

	public abstract Stream<Change> toLiquibaseChange();

	/**
	 * You can override to give priority to order in which the diffs are applied
	 * @return lower numbered diffs will be executed before a high. Defaults to 300
	 * @see DataTypePersistedDiffPriorities
	 */
	public int getApplyOrder() {
		return DataTypePersistedDiffPriorities.DEFAULT;
	}

	public DataTypePersisted getAppliesTo() {
		return appliesTo;
	}

	public void setAppliesTo(DataTypePersisted appliesTo) {
		this.appliesTo = appliesTo;
	}

	/**
	 * Lower values sort first. For example, new structs are created at 100 before fields are added
	 * at 400 or 500, renames at 550 precede struct removal at 600, and adding structs to an
	 * application comes late at 900.
	 */
	public static class DataTypePersistedDiffPriorities {
		public static final int CREATE_NEW_STRUCT_TYPE = 100;
		public static final int REMOVE_STRUCT_FROM_APP  = 200;
		public static final int REMOVE_ALWAYS_STRUCT_VERSIONED_VIEWS  = 250;
		public static final int DEFAULT = 300;
		public static final int ADD_NEW_ATOMIC_FIELD = 400;
		public static final int ADD_NEW_REF_FIELD = 500;
		public static final int RENAME_FIELD = 550;
		public static final int REMOVE_STRUCT_TYPE = 600;
		public static final int RUN_ALWAYS_STG_DDL = 650;
		public static final int RUN_ALWAYS_VIEWS  = 700;
		public static final int RUN_ALWAYS_DML = 800;
		public static final int ADD_NEW_STRUCT_TO_APP = 900;
		public static final int IS_DELETED_EXTERNAL_ID_PARTIAL_INDEX = 1000;
	}
}
