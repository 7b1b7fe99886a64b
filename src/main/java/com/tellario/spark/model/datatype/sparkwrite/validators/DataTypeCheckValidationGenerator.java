/*
 * Yields one DataTypeCheckValidator for every importable field of the struct type, with no
 * filtering, so each field's staged values are checked against its Postgres type.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;
import java.util.stream.Stream;

public class DataTypeCheckValidationGenerator extends StructRecordBaseValidationGenerator {
  public DataTypeCheckValidationGenerator(StructTypePersisted structTypePersisted, String operationId,
      Map<String, String> additionalProps) {
    super(structTypePersisted, operationId, additionalProps);
  }

  @Override
  public Stream<StructRecordBaseValidator> generate() {

    return getStructTypePersisted().getImportableFields().stream()
        .map(structFieldPersisted ->
            new DataTypeCheckValidator(getStructTypePersisted(), structFieldPersisted,
                getOperationId(), getAdditionalProps()));
  }
}
