/*
 * Produces the whole-struct diffs for one struct type from its new and old versions, where a null
 * side means that version does not exist. A struct present only in the new version gets a
 * StructDataTypeCreateNewDiff. It also gets a StructDataTypeAddExternalIdIsDeletedPartialIndexDiff
 * when it contains an external id and has none of the versioned bi-temporal, bi-temporal, complete
 * snapshot or incremental snapshot flags. Every non-null new version then gets, in this stream
 * order, the RemoveVersionedView, CreateOrReplaceVersionedView, DropAndCreateStagingTables and
 * CreateOrReplaceDMLFunctions diffs, so these appear on every comparison, not only on creation. A
 * struct present only in the old version yields just a RemoveVersionedView diff for the old
 * version.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.stream.Stream;

public class StructDataTypeCreateNewDiffGenerator extends DataTypeDiffGenerator<StructTypePersisted> {

    /**
     * Passed unchanged to the staging-table diff, the only diff built here that takes it.
     */
    private final ApplicationGroupInstance applicationGroupInstance;

    public StructDataTypeCreateNewDiffGenerator(ApplicationGroupInstance applicationGroupInstance) {
        this.applicationGroupInstance = applicationGroupInstance;
    }

    @Override
    public Stream<DataTypePersistedDiff> generate(StructTypePersisted newVersionDataTypePersisted, StructTypePersisted oldVersionDataTypePersisted) {
        // Starts empty so each branch below can append with Stream.concat; when both versions are
        // null none of the branches runs and the caller gets this empty stream.
        Stream<DataTypePersistedDiff> dataTypePersistedDiffStream = Stream.of();
        if (newVersionDataTypePersisted != null && oldVersionDataTypePersisted == null) {
            dataTypePersistedDiffStream = Stream.concat(dataTypePersistedDiffStream, Stream.of(new StructDataTypeCreateNewDiff(newVersionDataTypePersisted)));
            if (newVersionDataTypePersisted.isContainsExternalID()
                && !newVersionDataTypePersisted.isVersionedBiTemporal() && !newVersionDataTypePersisted.isBiTemporal()
                && !newVersionDataTypePersisted.isCompleteSnapshot() && !newVersionDataTypePersisted.isIncrementalSnapshot()) {
                dataTypePersistedDiffStream = Stream.concat(
                    dataTypePersistedDiffStream,
                    Stream.of(new StructDataTypeCreateNewDiff.StructDataTypeAddExternalIdIsDeletedPartialIndexDiff(newVersionDataTypePersisted))
                );
            }
        }
        if (newVersionDataTypePersisted != null) {
            dataTypePersistedDiffStream = Stream.concat(dataTypePersistedDiffStream, Stream.of(
                new StructDataTypeCreateNewDiff.StructDataTypeRemoveVersionedViewDiff(newVersionDataTypePersisted),
                new StructDataTypeCreateNewDiff.StructDataTypeCreateOrReplaceVersionedViewDiff(newVersionDataTypePersisted),
                new StructDataTypeCreateNewDiff.StructDataTypeDropAndCreateStagingTablesDiff(newVersionDataTypePersisted, applicationGroupInstance),
                new StructDataTypeCreateNewDiff.StructDataTypeCreateOrReplaceDMLFunctionsDiff(newVersionDataTypePersisted)
            ));
        }
        if (newVersionDataTypePersisted == null && oldVersionDataTypePersisted != null) {
            dataTypePersistedDiffStream = Stream.concat(dataTypePersistedDiffStream, Stream.of(
                new StructDataTypeCreateNewDiff.StructDataTypeRemoveVersionedViewDiff(oldVersionDataTypePersisted)
            ));
        }
        return dataTypePersistedDiffStream;
    }

}
