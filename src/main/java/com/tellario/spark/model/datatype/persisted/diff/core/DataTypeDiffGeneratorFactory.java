/*
 * Maps a persisted data type class to the ordered list of diff generators that run against it.
 * Structs get five generators, applications get two, lookups get none, and any other kind throws.
 * Only the struct creation generator receives the application group instance.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.ApplicationDataTypeAddNewStructsDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.ApplicationDataTypeRemoveStructsDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.StructDataTypeCreateNewDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.StructDataTypeCreateNewFieldsDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.StructDataTypeFieldChangeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.StructDataTypeNameChangeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.StructDataTypeRemoveFieldDiffGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class DataTypeDiffGeneratorFactory {

	public static <T extends DataTypePersisted> List<DataTypePersistedDiffGenerator> getFor(
			Class<T> clazz,
			ApplicationGroupInstance applicationGroupInstance) {
		var dataTypeEnum = DataTypeEnum.valueOf(clazz);
		switch (dataTypeEnum) {
			case STRUCT:
				// The order here is the generation order. Arrays.asList returns a fixed-size list
				// and List.of an immutable one, so callers should not add to the result even
				// though the lookup case returns a mutable list.
				return Arrays.asList(new StructDataTypeCreateNewDiffGenerator(applicationGroupInstance),
						new StructDataTypeNameChangeDiffGenerator(),
						new StructDataTypeCreateNewFieldsDiffGenerator(),
						new StructDataTypeRemoveFieldDiffGenerator(),
						new StructDataTypeFieldChangeDiffGenerator());
			case APPLICATION:
				return List.of(new ApplicationDataTypeAddNewStructsDiffGenerator(), new ApplicationDataTypeRemoveStructsDiffGenerator());
			case LOOKUP:
				// Lookup types produce no diffs, so a change to a lookup between versions yields
				// nothing from this factory.
				return new ArrayList<>();
			default:
				// Any other enum value fails fast instead of silently producing no diffs.
				throw new NotImplementedException("DataTypeDiffGeneratorFactory.getFor not implemented for: " + dataTypeEnum);
		}
	}
}
