/*
 * Base for the diff that adds one new struct field as a column on the struct's table, expressed as
 * a single Liquibase AddColumnChange. The shared method decides whether a column is needed at all
 * and sets the quoted column name and the table name. Column type and constraints are left to the
 * subclass through updateColumnConfig, which receives the field's data type cast to the subclass's
 * type parameter.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.AtomicDataTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructLookUpTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.stream.Stream;

import liquibase.change.AddColumnConfig;
import liquibase.change.Change;
import liquibase.change.core.AddColumnChange;

public abstract class StructDataTypeCreateNewFieldDiff<T extends DataTypePersisted> extends DataTypePersistedDiff {

    private final StructFieldPersisted newField;
    private final StructTypePersisted partOfStruct;

    public StructDataTypeCreateNewFieldDiff(StructFieldPersisted newField, StructTypePersisted partOfStruct) {
        this.newField = newField;
        this.partOfStruct = partOfStruct;
    }

    @Override
    public Stream<Change> toLiquibaseChange() {
        // An external id field gets no column when the struct is versioned bi-temporal,
        // bi-temporal, complete snapshot or incremental snapshot, and an audit or is-delete field
        // never gets one here; in those cases the diff yields an empty stream.
        if (partOfStruct.isVersionedBiTemporal() && newField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID
            || partOfStruct.isBiTemporal() && newField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID
            || partOfStruct.isCompleteSnapshot() && newField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID
            || partOfStruct.isIncrementalSnapshot() && newField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID
            || newField.getDataType().getDataTypeEnum().isAuditOrIsDeleteField()
        ) {
            return Stream.of();
        }

        AddColumnChange addColumnChange = new AddColumnChange();
        AddColumnConfig addColumnConfig = new AddColumnConfig();
        DataTypePersisted newFieldDataType = newField.getDataType();
        // Only atomic and look-up types reach updateColumnConfig; for any other type the column is
        // added with a name and table but with no type or constraints set.
        if (newFieldDataType instanceof AtomicDataTypePersisted) {
            updateColumnConfig(newField, addColumnConfig, (T) newFieldDataType);
        } else if (newFieldDataType instanceof StructLookUpTypePersisted) {
            updateColumnConfig(newField, addColumnConfig, (T) newFieldDataType);
        }
        addColumnConfig.setName(newField.getNameQuoted());
        addColumnChange.addColumn(addColumnConfig);
        String tableName = partOfStruct.getTableName();
        addColumnChange.setTableName(tableName);
        return Stream.of(addColumnChange);
    }

    protected abstract void updateColumnConfig(StructFieldPersisted newField, AddColumnConfig addColumnConfig, T newFieldDataType);
}
