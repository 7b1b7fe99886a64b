/*
 * Contract for producing the diffs that lead from an older persisted data type version to a newer
 * one, given both versions.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.spark.model.datatype.persisted.DataTypePersisted;

import java.util.stream.Stream;

public interface DataTypePersistedDiffGenerator {

	Stream<DataTypePersistedDiff> generateDiff(
			DataTypePersisted newVersionDataTypePersisted,
			DataTypePersisted oldVersionDataTypePersisted
	);


}
