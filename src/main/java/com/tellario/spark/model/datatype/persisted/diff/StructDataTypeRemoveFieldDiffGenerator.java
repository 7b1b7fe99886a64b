/*
 * Compares an old and a new version of a struct and emits one remove-field diff for each old field
 * whose entity code no longer appears in the new version. Matching goes by entity code, so a field
 * that was renamed but kept its code is not a removal. Before emitting anything, it rejects the
 * whole batch if any removed field is an ID column or an audit/delete system column. Each diff is
 * bound to the new version of the struct.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.core.model.ValidationException;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StructDataTypeRemoveFieldDiffGenerator extends DataTypeDiffGenerator<StructTypePersisted> {

	@Override
	public Stream<DataTypePersistedDiff> generate(final StructTypePersisted newVersionDataTypePersisted,
																																final StructTypePersisted oldVersionDataTypePersisted) {
		// With no new version there is no field comparison to make, so no diffs are produced.
		if (newVersionDataTypePersisted == null) {
			return Stream.of();
		}
		// Without an old version nothing can have been removed.
		if (oldVersionDataTypePersisted == null) {
			return Stream.of();
		} else {
			// fields of the old version that no longer exist in the new version
			final List<StructFieldPersisted> removedFields = oldVersionDataTypePersisted.getSortedFields().stream()
							.filter(structFieldPersisted -> newVersionDataTypePersisted.getFieldByCode(structFieldPersisted.getEntityCode())
											.isEmpty()).collect(Collectors.toUnmodifiableList());
			// One ID field rejects the whole batch, and the message lists every removed field
			// rather than just the offending one. Removing "id" and "note" reports "id,note".
			if (removedFields.stream().anyMatch(structFieldPersisted -> DataTypeEnum.getIDDataTypeEnums().contains(
							structFieldPersisted.getDataType().getDataTypeEnum()))) {
				throw new ValidationException(String.format("One of the columns trying to be removed is an ID column that can't be removed: %s",
								removedFields.stream().map(StructFieldPersisted::getName).collect(Collectors.joining(","))));
			}
			// This checks the same way as the ID rule but covers system columns, and it also runs
			// only after the ID check passed.
			if (removedFields.stream().anyMatch(field -> field.getDataType().getDataTypeEnum().isAuditOrIsDeleteField())) {
				throw new ValidationException(String.format("One of the columns trying to be removed is a System Generated Column %s",
								removedFields.stream().map(StructFieldPersisted::getName).collect(Collectors.joining(","))));
			}
			// The diff gets the new version, so the drop-column change targets the table name of
			// the struct as it now stands.
			return removedFields.stream().map(structFieldPersisted -> new StructDataTypeRemoveFieldDiff<>(structFieldPersisted, newVersionDataTypePersisted));
		}
	}

}
