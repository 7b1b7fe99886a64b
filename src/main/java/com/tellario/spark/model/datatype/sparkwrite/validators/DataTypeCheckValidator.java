package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.core.model.StringResources;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;

public class DataTypeCheckValidator extends StructRecordBaseValidator {
  public DataTypeCheckValidator(StructTypePersisted structTypePersisted, StructFieldPersisted structFieldPersisted,
      String operationId, Map<String, String> additionalProps) {
    super(structTypePersisted, structFieldPersisted, operationId, additionalProps);
  }

  @Override
  public String getSqlPredicate() {
    // The result is a predicate matching rows whose non-null value cannot be cast to the field's
    // Postgres type, so those rows get an error record.
    String pgDataType = getStructFieldPersistedBeingValidated().getPgDataType();
    //the first check is to make sure that we only do validation if the field is not null. after all, a
    //null value can be cast into any type
    return String.format("${stagingTableAlias}.${fieldName} IS NOT NULL AND " +
        "${dataTypeWebSchemaName}.safe_cast(${stagingTableAlias}.${fieldName}, NULL::%s) IS NULL", pgDataType);
  }

  @Override
  public StructRecordLoadValidationType getStructRecordLoadValidationType() {
    return StructRecordLoadValidationType.DATATYPE;
  }

  @Override
  public String getValidationMessage() {
    return StringResources.getString("DATA_TYPE_CHECK_FAILED_VALIDATION_MESSAGE");
  }
}
