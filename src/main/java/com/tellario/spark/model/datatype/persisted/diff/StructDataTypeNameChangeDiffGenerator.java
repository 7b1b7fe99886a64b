/*
 * Emits one struct rename diff when both versions exist and their names differ, comparing names
 * without regard to case, so renaming Orders to orders yields nothing; a missing version on either
 * side also yields nothing.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.stream.Stream;

public class StructDataTypeNameChangeDiffGenerator extends DataTypeDiffGenerator<StructTypePersisted> {

    @Override
    public Stream<DataTypePersistedDiff> generate(StructTypePersisted newVersionDataTypePersisted, StructTypePersisted oldVersionDataTypePersisted) {
        if (newVersionDataTypePersisted == null || oldVersionDataTypePersisted == null) return Stream.of();
        if (newVersionDataTypePersisted.getName().equalsIgnoreCase(oldVersionDataTypePersisted.getName())) {
            return Stream.of();
        } else {
            // The new version goes first, matching the order of the diff's constructor parameters.
            return Stream.of(new StructDataTypeNameChangeDiff(newVersionDataTypePersisted, oldVersionDataTypePersisted));
        }
    }

}
