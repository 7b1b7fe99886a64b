/*
 * Toggles the NOT NULL constraint on the column of a field whose nullable flag differs between
 * struct versions. A field that is now nullable has its constraint dropped, and one that is now
 * required has it added. Both changes use the new version's table name and the field's quoted
 * column name, and system fields are refused.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.core.model.ValidationException;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.core.AddNotNullConstraintChange;
import liquibase.change.core.DropNotNullConstraintChange;

public class StructDataTypeNullableChangeFieldDiff<T extends DataTypePersisted> extends DataTypePersistedDiff {

    private final StructFieldPersisted nullableChangeField;
    private final StructTypePersisted partOfStruct;
    private final StructTypePersisted oldVersionDataTypePersisted;

    public StructDataTypeNullableChangeFieldDiff(StructFieldPersisted nullableChangeField, StructTypePersisted partOfStruct, StructTypePersisted oldVersionDataTypePersisted) {
        this.nullableChangeField = nullableChangeField;
        this.partOfStruct = partOfStruct;
        this.oldVersionDataTypePersisted = oldVersionDataTypePersisted;
    }

    @Override
    public int getApplyOrder() {
        return 550;
    }

    @Override
    public Stream<Change> toLiquibaseChange() {
        // Unlike the rename diff, the type here is read from the new field; audit, is-delete, ID
        // and external id fields all raise a validation exception instead of producing an empty
        // stream.
        if (nullableChangeField.getDataType().getDataTypeEnum().isAuditOrIsDeleteField()
            || nullableChangeField.getDataType().getDataTypeEnum().equals(DataTypeEnum.ID)
            || nullableChangeField.getDataType().getDataTypeEnum().equals(DataTypeEnum.EXTERNAL_ID)) {
            throw new ValidationException(String.format("Cannot change a system generated field porperty %s", nullableChangeField.getName()));
        }
        if (nullableChangeField.isNullable()) {
            DropNotNullConstraintChange dropNotNullConstraintChange = new DropNotNullConstraintChange();
            dropNotNullConstraintChange.setTableName(partOfStruct.getTableName());
            dropNotNullConstraintChange.setColumnName(nullableChangeField.getNameQuoted());
            return Stream.of(dropNotNullConstraintChange);
        } else {
            // The database rejects adding NOT NULL when the column already holds null values, so
            // making a field required depends on the data already present.
            AddNotNullConstraintChange addNotNullConstraintChange = new AddNotNullConstraintChange();
            addNotNullConstraintChange.setTableName(partOfStruct.getTableName());
            addNotNullConstraintChange.setColumnName(nullableChangeField.getNameQuoted());
            return Stream.of(addNotNullConstraintChange);
        }
    }

}
