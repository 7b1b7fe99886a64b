/*
 * Flags staging rows whose lookup value points at no row in the referenced view, with error type
 * REF (value 2). Rows that already have any entry in the staging error table are skipped, so a row
 * that failed another check gets no reference error. With an external ID on the referenced table,
 * a dangling ID or a dangling external ID is enough.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.core.model.StringResources;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;

public class RefCheckValidator extends StructRecordBaseValidator {

  public RefCheckValidator(StructTypePersisted structTypePersisted, StructFieldPersisted structFieldPersisted,
      String operationId, Map<String, String> additionalProps) {
    super(structTypePersisted, structFieldPersisted, operationId, additionalProps);
  }

  @Override
  public StructRecordLoadValidationType getStructRecordLoadValidationType() {
    return StructRecordLoadValidationType.REF;
  }

  @Override
  public String getValidationMessage() {
    return StringResources.getString("REF_CHECK_FAILED_VALIDATION_MESSAGE");
  }

  @Override
  public String getSqlPredicate() {
    String lookUpPgType = getStructFieldPersistedBeingValidated().getLookUpPgType();
    // Matches on __record_id only, not on field, so an earlier error for the row from any field
    // excludes it.
    String checkToEnsureNotAlreadyErrored = "NOT EXISTS(SELECT __record_id\n" +
        "                       FROM ${agiSchemaName}.${stagingErrorTableName} ${stagingErrorTableAlias}\n" +
        "                       WHERE ${stagingErrorTableAlias}.__record_id = ${stagingTableAlias}.__record_id)";

    // The staged text is cast to the lookup's Postgres type before comparing. If the cast yields
    // NULL, '=' is never true, so NOT EXISTS holds and the non-null value is flagged.
    String checkIdField = "((${stagingTableAlias}.${fieldName} IS NOT NULL) AND\n" +
        "       NOT EXISTS(SELECT *\n" +
        "                  FROM ${refTable} ${refTableAlias}\n" +
        "                  WHERE ${refTableAlias}" +
        ".${refTableIdFieldName} = ${dataTypeWebSchemaName}" +
        ".safe_cast(${stagingTableAlias}.${fieldName}, NULL::" + lookUpPgType + ")))";


    if (!getStructFieldPersistedBeingValidated().isLookUpReferencedTableContainsExternalID()) {
      return checkToEnsureNotAlreadyErrored + "AND \n" + checkIdField;
    }
    String checkExternalIdField = "((${stagingTableAlias}.${externalIdFieldName} IS NOT NULL)\n" +
        "    AND NOT EXISTS(SELECT *\n" +
        "                   FROM ${refTable} ${refTableAlias}\n" +
        "                   WHERE ${refTableAlias}.${refTableExternalIdFieldName} = ${stagingTableAlias}.${externalIdFieldName}))";
    // The parentheses keep the OR inside the AND. Without them, A AND B OR C would flag a dangling
    // external ID even on a row that is already errored.
    return checkToEnsureNotAlreadyErrored + "AND \n(" +
        checkIdField + "OR \n" +
        checkExternalIdField + ")";
  }
}
