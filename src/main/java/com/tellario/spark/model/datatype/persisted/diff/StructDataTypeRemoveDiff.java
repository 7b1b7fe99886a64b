/*
 * Turns the removal of a persisted struct type into Liquibase changes that keep the data instead
 * of dropping the table. For each table behind the struct, it drops the staging and staging-error
 * tables, drops the table's primary key, foreign key and unique constraints through a custom
 * change, and renames the table with a deleted suffix and a random code. Which tables are handled
 * depends on whether the struct is bi-temporal, snapshot or plain. The schema name comes from the
 * shared DataTypePersistedDiffLog context, which must be filled before the returned stream is
 * consumed, because most changes are built lazily.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.change.DropAllConstraintsChange;
import com.tellario.spark.model.datatype.persisted.diff.change.DropTableIfExistsChange;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiffLog;
import com.tellario.util.RandomString;

import java.text.MessageFormat;
import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.core.RenameTableChange;
import liquibase.change.custom.CustomChangeWrapper;
import liquibase.exception.CustomChangeException;

public class StructDataTypeRemoveDiff extends DataTypePersistedDiff {


	/**
	 * Placed between the old name and the random code, so "orders" becomes "orders___deleted"
	 * followed by the code from RandomString.
	 */
	public static final String STRUCT_TYPE_DELETED_SUFFIX = "___deleted";

	private final StructTypePersisted structTypePersisted;

	public StructDataTypeRemoveDiff(final StructTypePersisted structTypePersisted) {
		this.structTypePersisted = structTypePersisted;
	}

	@Override
	public int getApplyOrder() {
		// Fixes where struct removal sits relative to the other persisted diffs when they are
		// applied.
		return DataTypePersistedDiffPriorities.REMOVE_STRUCT_TYPE;
	}

	@Override
	public Stream<Change> toLiquibaseChange() {

		// Bi-temporal and snapshot structs have tables named by convention or by getTableName; any
		// other struct uses its own name as the table name.
		if ((this.structTypePersisted.isVersionedBiTemporal()
						|| this.structTypePersisted.isBiTemporal()
						|| this.structTypePersisted.isCompleteSnapshot()
						|| this.structTypePersisted.isIncrementalSnapshot())) {
			// Versioned and plain bi-temporal structs have two tables, revisions and versioned
			// base, and each one runs through the full sequence, so the staging drops are emitted
			// once per table.
			if (!this.structTypePersisted.isCompleteSnapshot() && !this.structTypePersisted.isIncrementalSnapshot()) {
				return Stream.of(this.structTypePersisted.getStructTypePersistedConventionBasedNames().getRevisionsTableName(),
								this.structTypePersisted.getStructTypePersistedConventionBasedNames().getVersionedBaseTableName())
								.flatMap(this::getChangesOnStructRemove);
			} else {
				// Snapshot structs, complete or incremental, keep one table named by getTableName.
				String tableNameToBeRenamed = this.structTypePersisted.getTableName();
				return this.getChangesOnStructRemove(tableNameToBeRenamed);
			}
		} else {
			String tableNameToBeRenamed = this.structTypePersisted.getName();
			return this.getChangesOnStructRemove(tableNameToBeRenamed);
		}
	}

	private Stream<Change> getChangesOnStructRemove(final String tableBeingRemoved) {
		// Staging drops come first, then constraints, then the rename; constraints must go before
		// the rename because DropAllConstraintsChange looks the table up by its old name in
		// information_schema.
		return Stream.concat(this.getDropStagingTableChangeStream(), Stream.of(this.getDropAllConstraints(tableBeingRemoved), getRenameTableChange(tableBeingRemoved)));

	}

	private Change getDropAllConstraints(final String tableToBeRemoved) {
		final CustomChangeWrapper customChangeWrapper = new CustomChangeWrapper();
		Class<DropAllConstraintsChange> dropAllConstraintsChangeClass = DropAllConstraintsChange.class;
		// The class loader is set first so that setClass can resolve DropAllConstraintsChange by
		// name.
		customChangeWrapper.setClassLoader(dropAllConstraintsChangeClass.getClassLoader());
		try {
			customChangeWrapper.setClass(dropAllConstraintsChangeClass.getName());
		} catch (CustomChangeException e) {
			// Wrapped unchecked because this method also runs inside a stream's flatMap, which
			// cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
		// The parameter names match the schemaName and tableName bean properties of
		// DropAllConstraintsChange.
		customChangeWrapper.setParam("schemaName",
						DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName());
		customChangeWrapper.setParam("tableName", tableToBeRemoved);
		return customChangeWrapper;
	}

	private RenameTableChange getRenameTableChange(String tableNameToBeRenamed) {
		final RenameTableChange renameTableChange = new RenameTableChange();
		// The name is passed as an argument, not as part of the pattern, so quotes or braces in it
		// are not read as MessageFormat syntax.
		final String newTableName = MessageFormat.format("{0}{1}{2}", tableNameToBeRenamed,
						StructDataTypeRemoveDiff.STRUCT_TYPE_DELETED_SUFFIX, RandomString.getRandomCode());
		renameTableChange.setOldTableName(tableNameToBeRenamed);
		renameTableChange.setNewTableName(newTableName);
		return renameTableChange;
	}

	private Stream<Change> getDropStagingTableChangeStream() {
		// Every struct has these two staging tables, and both are dropped before the main table is
		// renamed.
		return Stream.of(this.structTypePersisted.getStagingTableName(),
						this.structTypePersisted.getStagingErrorTableName()).map(removedStagingTable -> {
			final CustomChangeWrapper dropTableIfExistsChange = new CustomChangeWrapper();
			try {
				dropTableIfExistsChange.setClassLoader(DropTableIfExistsChange.class.getClassLoader());
				dropTableIfExistsChange.setClass(DropTableIfExistsChange.class.getName());
			} catch (CustomChangeException e) {
				throw new RuntimeException(e);
			}
			final String agiSchemaName = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName();
			dropTableIfExistsChange.setParam("schemaName", agiSchemaName);
			dropTableIfExistsChange.setParam("tableName", removedStagingTable);
			return dropTableIfExistsChange;
		});
	}

}
