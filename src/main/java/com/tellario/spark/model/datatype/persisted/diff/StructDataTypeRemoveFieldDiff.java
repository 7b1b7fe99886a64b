package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.core.model.ValidationException;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.text.MessageFormat;
import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.core.DropColumnChange;

public class StructDataTypeRemoveFieldDiff<T extends DataTypePersisted> extends DataTypePersistedDiff {


	private final StructFieldPersisted removedField;

	private final StructTypePersisted partOfStruct;

	public StructDataTypeRemoveFieldDiff(final StructFieldPersisted removedField, final StructTypePersisted partOfStruct) {
		this.removedField = removedField;
		this.partOfStruct = partOfStruct;
	}

	@Override
	public Stream<Change> toLiquibaseChange() {
		// Only external-id fields on the four temporal or snapshot kinds are refused; on a plain
		// struct an external-id field falls through and its column is dropped.
		if ((this.partOfStruct.isVersionedBiTemporal() && this.removedField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID)
						|| (this.partOfStruct.isBiTemporal() && this.removedField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID)
						|| (this.partOfStruct.isCompleteSnapshot() && this.removedField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID)
						|| (this.partOfStruct.isIncrementalSnapshot() && this.removedField.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID)) {

			// In MessageFormat the doubled quote prints as one apostrophe, giving for example
			// "Can't remove external id code for table orders".
			final String format = MessageFormat.format("Can''t remove external id {0} for table {1}", this.removedField.getName(), this.partOfStruct.getName());
			throw new ValidationException(format);
		}
		final DropColumnChange dropColumnChange = new DropColumnChange();
		// The quoted field name is used, so the column is matched exactly as the field is named.
		// For every struct kind, the table comes from getTableName.
		dropColumnChange.setColumnName(this.removedField.getNameQuoted());
		String tableName = this.partOfStruct.getTableName();
		dropColumnChange.setTableName(tableName);
		return Stream.of(dropColumnChange);
	}

	public StructFieldPersisted getRemovedField() {
		return removedField;
	}

	public StructTypePersisted getPartOfStruct() {
		return partOfStruct;
	}
}
