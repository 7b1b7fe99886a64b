/*
 * Adds a column for a look-up field, whose column configuration comes entirely from the shared
 * foreign-key helper on StructDataTypeCreateNewDiff, given the field and its look-up type.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructLookUpTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import liquibase.change.AddColumnConfig;

public class StructDataTypeCreateNewFieldDiffRef extends StructDataTypeCreateNewFieldDiff<StructLookUpTypePersisted> {

    public StructDataTypeCreateNewFieldDiffRef(StructFieldPersisted newField, StructTypePersisted partOfStruct) {
        super(newField, partOfStruct);
    }

    @Override
    public int getApplyOrder() {
        return DataTypePersistedDiffPriorities.ADD_NEW_REF_FIELD;
    }

    @Override
    protected void updateColumnConfig(StructFieldPersisted newField, AddColumnConfig addColumnConfig, StructLookUpTypePersisted newFieldDataType) {
        // Unlike the atomic case, no type or nullability is set here directly; the column gets
        // only what the helper puts on the config.
        StructDataTypeCreateNewDiff.addForeignKeyConstraintToColumnConfig(newField, addColumnConfig, newFieldDataType);
    }

}
