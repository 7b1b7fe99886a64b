/*
 * Finds the fields that are in the new version of a struct but not in the old one, matched by
 * entity code, and turns each into an add-column diff. ID fields are left out, atomic fields
 * become atomic diffs and look-up fields become reference diffs. With no old version every non-ID
 * field counts as new, and with no new version nothing is produced.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.stream.Stream;

public class StructDataTypeCreateNewFieldsDiffGenerator extends DataTypeDiffGenerator<StructTypePersisted> {

    @Override
    public Stream<DataTypePersistedDiff> generate(StructTypePersisted newVersionDataTypePersisted, StructTypePersisted oldVersionDataTypePersisted) {
        if (newVersionDataTypePersisted == null) return Stream.of();
        return newVersionDataTypePersisted.getSortedFields()
            .stream()
            .filter(structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum() != DataTypeEnum.ID)
            .filter(structFieldPersisted -> {
                // Matching is by entity code, not by name, so a field that was only renamed is not
                // treated as new.
                return oldVersionDataTypePersisted == null || oldVersionDataTypePersisted.getFieldByCode(structFieldPersisted.getEntityCode()).isEmpty();
            })
            .map(structFieldPersisted -> getNewFieldDiff(newVersionDataTypePersisted, structFieldPersisted));
    }

    /**
     * The stream from generate is lazy, so the exception for an unsupported field type is thrown
     * when the caller consumes the stream, not when generate returns.
     */
    private StructDataTypeCreateNewFieldDiff<? extends DataTypePersisted> getNewFieldDiff(StructTypePersisted newVersionDataTypePersisted, StructFieldPersisted structFieldPersisted) {
        if (structFieldPersisted.isAtomic()) {
            return new StructDataTypeCreateNewFieldDiffAtomic(structFieldPersisted, newVersionDataTypePersisted);
        } else if (structFieldPersisted.isLookUp()) {
            return new StructDataTypeCreateNewFieldDiffRef(structFieldPersisted, newVersionDataTypePersisted);
        } else
            throw new RuntimeException(String.format("Only Atomic and look up fields are supported. Found %s instead.", structFieldPersisted.getDataType().getDataTypeEnum().name()));
    }

}
