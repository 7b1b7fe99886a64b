/*
 * Yields one RefCheckValidator for each importable lookup field, whether or not the field is
 * nullable; the predicate itself only tests non-null references.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;
import java.util.stream.Stream;

public class RefCheckValidationGenerator extends StructRecordBaseValidationGenerator {
  public RefCheckValidationGenerator(StructTypePersisted structTypePersisted, String operationId,
      Map<String, String> additionalProps) {
    super(structTypePersisted, operationId, additionalProps);
  }

  @Override
  public Stream<StructRecordBaseValidator> generate() {


    return getStructTypePersisted().getImportableFields().stream()
        .filter(structFieldPersisted -> structFieldPersisted.isLookUp())
        .map(structFieldPersisted -> new RefCheckValidator(getStructTypePersisted(), structFieldPersisted,
            getOperationId(), getAdditionalProps()));
  }
}
