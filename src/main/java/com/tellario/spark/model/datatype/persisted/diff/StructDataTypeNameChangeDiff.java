/*
 * Renames the database tables of a struct whose name changed, choosing the tables by the new
 * version's storage mode. A plain struct renames one table named after the struct itself. A
 * complete or incremental snapshot renames its table by table name. A versioned bi-temporal or
 * bi-temporal struct renames both its versioned base table and its revisions table, using their
 * convention-based names. A plain struct with versioning, a valid timeline or a transaction
 * timeline enabled is rejected with a validation exception.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.core.model.ValidationException;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersistedConventionBasedNames;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.HashMap;
import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.core.RenameTableChange;

public class StructDataTypeNameChangeDiff extends DataTypePersistedDiff {

    private final StructTypePersisted nameChangeStructDataTypePersisted;
    private final StructTypePersisted oldVersionDataTypePersisted;

    public StructDataTypeNameChangeDiff(StructTypePersisted nameChangeStructDataTypePersisted, StructTypePersisted oldVersionDataTypePersisted) {
        this.nameChangeStructDataTypePersisted = nameChangeStructDataTypePersisted;
        this.oldVersionDataTypePersisted = oldVersionDataTypePersisted;
    }

    @Override
    public Stream<Change> toLiquibaseChange() {
        // Maps each old table name to its new one; each entry becomes one RenameTableChange,
        // emitted in the map's iteration order rather than insertion order.
        HashMap<String, String> tableNameChanges = new HashMap<>();
        if (!nameChangeStructDataTypePersisted.isVersionedBiTemporal() && !nameChangeStructDataTypePersisted.isBiTemporal()) {
            if (!nameChangeStructDataTypePersisted.isCompleteSnapshot() && !nameChangeStructDataTypePersisted.isIncrementalSnapshot()) {
                if (nameChangeStructDataTypePersisted.isVersioningEnabled() || nameChangeStructDataTypePersisted.isValidTimelineEnabled() || nameChangeStructDataTypePersisted.isTransactionTimelineEnabled()) {
                    throw new ValidationException("Only versioned bi-temporal supported at this time");
                } else {
                    // Here the keys and values are the struct names themselves, not getTableName
                    // as in the snapshot branch below.
                    tableNameChanges.put(oldVersionDataTypePersisted.getName(), nameChangeStructDataTypePersisted.getName());
                    return getTableNameChanges(tableNameChanges);
                }
            } else {
                tableNameChanges.put(oldVersionDataTypePersisted.getTableName(), nameChangeStructDataTypePersisted.getTableName());
                return getTableNameChanges(tableNameChanges);
            }
        }
        // Reached only when the new version is versioned bi-temporal or bi-temporal; the old
        // version's mode is never checked, so each side's names come from its own convention-based
        // names.
        StructTypePersistedConventionBasedNames oldStructTypePersistedConventionBasedNames = oldVersionDataTypePersisted.getStructTypePersistedConventionBasedNames();
        StructTypePersistedConventionBasedNames newStructTypePersistedConventionBasedNames = nameChangeStructDataTypePersisted.getStructTypePersistedConventionBasedNames();
        tableNameChanges.put(oldStructTypePersistedConventionBasedNames.getVersionedBaseTableName(), newStructTypePersistedConventionBasedNames.getVersionedBaseTableName());
        tableNameChanges.put(oldStructTypePersistedConventionBasedNames.getRevisionsTableName(), newStructTypePersistedConventionBasedNames.getRevisionsTableName());
        return getTableNameChanges(tableNameChanges);
    }

    /**
     * Each map entry is turned into a change only as the returned stream is consumed; each branch
     * above puts at least one entry, so the stream is never empty.
     */
    private Stream<Change> getTableNameChanges(HashMap<String, String> tableNameChanges) {
        return tableNameChanges
            .entrySet()
            .stream()
            .map(entry -> {
                RenameTableChange renameTableChange = new RenameTableChange();
                renameTableChange.setOldTableName(entry.getKey());
                renameTableChange.setNewTableName(entry.getValue());
                return renameTableChange;
            });
    }
}
