/*
 * Base for typed diff generators: it casts both untyped versions to T, delegates to generate, and
 * stamps each resulting diff with the new version it applies to.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.spark.model.datatype.persisted.DataTypePersisted;

import java.util.stream.Stream;

public abstract class DataTypeDiffGenerator<T extends DataTypePersisted> implements
		DataTypePersistedDiffGenerator {

	@Override
	public Stream<DataTypePersistedDiff> generateDiff(
			DataTypePersisted newVersionDataTypePersisted,
			DataTypePersisted oldVersionDataTypePersisted) {
		// peek runs setAppliesTo lazily, only as the caller consumes the stream, so diffs are
		// unstamped until then.
		return this
				.generate((T) newVersionDataTypePersisted,
						(T) oldVersionDataTypePersisted)
				.peek(dataTypePersistedDiff -> dataTypePersistedDiff
						.setAppliesTo(newVersionDataTypePersisted));
	}

	public abstract Stream<DataTypePersistedDiff> generate(
			T newVersionDataTypePersisted, T oldVersionDataTypePersisted);

}
