/*
 * Null check for a lookup field, inheriting the NULL error type and message. When the referenced
 * table has an external ID, a row fails only if both the ID column and the external-ID column are
 * NULL, so supplying either one is enough. Otherwise only the ID column is tested.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;

public class NullCheckValidatorForRef extends NullCheckValidator {
  public NullCheckValidatorForRef(StructTypePersisted structTypePersisted, StructFieldPersisted structFieldPersisted,
      String operationId, Map<String, String> additionalProps) {
    super(structTypePersisted, structFieldPersisted, operationId, additionalProps);
  }

  @Override
  public String getSqlPredicate() {
    String refNullCheck = "${stagingTableAlias}.${fieldName} IS NULL";
    if (!getStructFieldPersistedBeingValidated().isLookUpReferencedTableContainsExternalID()) {
      return refNullCheck;
    }

    String refExternalIDNullCheck = "${stagingTableAlias}.${externalIdFieldName} IS NULL";
    return refNullCheck + " AND " + refExternalIDNullCheck;
  }
}
