/*
 * Flags staging rows whose column for the validated field is NULL, recording error type NULL
 * (value 1) and the resource message for failed null checks. The predicate is a template:
 * ${stagingTableAlias} and ${fieldName} are filled in by the base class when the INSERT is built.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.core.model.StringResources;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;

public class NullCheckValidator extends StructRecordBaseValidator {
  public NullCheckValidator(StructTypePersisted structTypePersisted, StructFieldPersisted structFieldPersisted,
      String operationId, Map<String, String> additionalProps) {
    super(structTypePersisted, structFieldPersisted, operationId, additionalProps);
  }

  @Override
  public String getSqlPredicate() {
    return "${stagingTableAlias}.${fieldName} IS NULL";
  }

  @Override
  public StructRecordLoadValidationType getStructRecordLoadValidationType() {
    return StructRecordLoadValidationType.NULL;
  }

  @Override
  public String getValidationMessage() {
    return StringResources.getString("NULL_CHECK_FAILED_VALIDATION_MESSAGE");
  }
}
