/*
 * Compares the fields that exist in both versions of a struct, matched by entity code. It emits a
 * rename diff for each field whose name changed and a nullability diff for each whose nullable
 * flag flipped. All rename diffs come before all nullability diffs in the returned stream, and a
 * field that changed both ways yields one of each. If either version is null, no diffs are
 * returned.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.Optional;
import java.util.stream.Stream;

public class StructDataTypeFieldChangeDiffGenerator extends DataTypeDiffGenerator<StructTypePersisted> {

    @Override
    public Stream<DataTypePersistedDiff> generate(StructTypePersisted newVersionDataTypePersisted, StructTypePersisted oldVersionDataTypePersisted) {
        if (newVersionDataTypePersisted == null || oldVersionDataTypePersisted == null) return Stream.of();
        Stream<DataTypePersistedDiff> nameChangeDiffStream = newVersionDataTypePersisted.getSortedFields()
            .stream()
            .filter(newStructField -> {
                Optional<StructFieldPersisted> oldStructFieldOptional = oldVersionDataTypePersisted.getFieldByCode(newStructField.getEntityCode());
                // Names are compared ignoring case, so a change such as customerName to
                // CustomerName yields no rename diff.
                return oldStructFieldOptional.isPresent()
                    && !oldStructFieldOptional.get().getName().equalsIgnoreCase(newStructField.getName());
            })
            .map(newStructField -> new StructDataTypeNameChangeFieldDiff<>(newStructField, newVersionDataTypePersisted, oldVersionDataTypePersisted));
        Stream<DataTypePersistedDiff> nullableChangeDiffStream = newVersionDataTypePersisted.getSortedFields()
            .stream()
            .filter(newStructField -> {
                Optional<StructFieldPersisted> oldStructFieldOptional = oldVersionDataTypePersisted.getFieldByCode(newStructField.getEntityCode());
                return oldStructFieldOptional.isPresent()
                    && oldStructFieldOptional.get().isNullable() != newStructField.isNullable();
            })
            .map(newStructField -> new StructDataTypeNullableChangeFieldDiff<>(newStructField, newVersionDataTypePersisted, oldVersionDataTypePersisted));
        // Both streams are lazy, so the old version is searched by entity code again for each
        // field as the combined result is consumed.
        return Stream.concat(nameChangeDiffStream, nullableChangeDiffStream);
    }

}
