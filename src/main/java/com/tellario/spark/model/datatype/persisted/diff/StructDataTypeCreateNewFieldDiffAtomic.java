/*
 * Adds a column for an atomic field, taking its PostgreSQL type from the field's data type and its
 * nullable and unique constraints from the field itself.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.AtomicDataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import liquibase.change.AddColumnConfig;
import liquibase.change.ConstraintsConfig;

public class StructDataTypeCreateNewFieldDiffAtomic extends StructDataTypeCreateNewFieldDiff<AtomicDataTypePersisted> {

    public StructDataTypeCreateNewFieldDiffAtomic(StructFieldPersisted newField, StructTypePersisted partOfStruct) {
        super(newField, partOfStruct);
        // Checked only when the JVM runs with assertions enabled; otherwise a non-atomic field is
        // accepted without complaint.
        assert newField.isAtomic();
    }

    @Override
    public int getApplyOrder() {
        return DataTypePersistedDiffPriorities.ADD_NEW_ATOMIC_FIELD;
    }

    @Override
    protected void updateColumnConfig(StructFieldPersisted newField, AddColumnConfig addColumnConfig, AtomicDataTypePersisted newFieldDataType) {
        // Both flags are copied as they are, so a non-nullable field becomes a NOT NULL column
        // within the same add-column change.
        addColumnConfig.setConstraints(new ConstraintsConfig().setNullable(newField.isNullable()).setUnique(newField.isUnique()));
        addColumnConfig.setType(newFieldDataType.getPgDataType());
    }
}
