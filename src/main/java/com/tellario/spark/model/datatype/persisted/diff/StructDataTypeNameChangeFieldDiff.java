/*
 * Renames the column of one field whose name changed between struct versions. The old field is
 * found again by entity code in the old version. System fields, meaning audit, is-delete, ID and
 * external id types, are refused with a validation exception, and every other field yields a
 * single RenameColumnChange.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.core.model.ValidationException;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.Optional;
import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.core.RenameColumnChange;

public class StructDataTypeNameChangeFieldDiff<T extends DataTypePersisted> extends DataTypePersistedDiff {

    private final StructFieldPersisted nameChangedField;
    private final StructTypePersisted partOfStruct;
    private final StructTypePersisted oldVersionDataTypePersisted;

    public StructDataTypeNameChangeFieldDiff(StructFieldPersisted nameChangedField, StructTypePersisted partOfStruct, StructTypePersisted oldVersionDataTypePersisted) {
        this.nameChangedField = nameChangedField;
        this.partOfStruct = partOfStruct;
        this.oldVersionDataTypePersisted = oldVersionDataTypePersisted;
    }

    @Override
    public int getApplyOrder() {
        return DataTypePersistedDiffPriorities.RENAME_FIELD;
    }

    @Override
    public Stream<Change> toLiquibaseChange() {
        Optional<StructFieldPersisted> oldField = oldVersionDataTypePersisted.getFieldByCode(nameChangedField.getEntityCode());
        // Enforced only with assertions enabled; the field-change generator creates this diff only
        // for fields present in both versions, so the lookup is expected to find one.
        assert oldField.isPresent();
        // The check reads the old field's type, so a field that was a system field is refused even
        // if its new type is not.
        if (oldField.get().getDataType().getDataTypeEnum().isAuditOrIsDeleteField()
        || oldField.get().getDataType().getDataTypeEnum().equals(DataTypeEnum.ID)
        || oldField.get().getDataType().getDataTypeEnum().equals(DataTypeEnum.EXTERNAL_ID)) {
            throw new ValidationException(String.format("Cannot rename a system generated field %s", oldField.get().getName()));
        }
        RenameColumnChange renameColumnChange = new RenameColumnChange();
        // The table name comes from the new struct version, so the rename targets the table under
        // its new name.
        String tableName = partOfStruct.getTableName();
        renameColumnChange.setTableName(tableName);
        renameColumnChange.setOldColumnName(oldField.get().getName());
        renameColumnChange.setNewColumnName(nameChangedField.getName());
        return Stream.of(renameColumnChange);
    }

}
