/*
 * Base for a single field check that runs as one SQL statement. The statement inserts an error row
 * into the struct's staging error table for each staged row of the current operation that matches
 * the subclass predicate. The constructor builds a map of ${...} variables from the struct, the
 * field, the operation ID and, for lookup fields, the referenced struct. getSqlToExecute puts the
 * predicate into the INSERT, then resolves the variables.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructLookUpTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public abstract class StructRecordBaseValidator {
  /**
   * The %s slot is filled with the predicate by String.format before any ${...} substitution, so
   * '%' characters in substituted values never reach the formatter. ${agiSchemaName} is not set by
   * the constructor and must come from additionalProps.
   */
  public static final String insertToStagingErrorTableSql = "INSERT INTO ${agiSchemaName}.${stagingErrorTableName} "
      + "(__record_id, on_field_id, error_type, error_message)\n" + "SELECT __record_id, "
      + "${onFieldId}, ${errorType}, "
      + "'${errorMessage}'\n" + "FROM"
      + " ${agiSchemaName}.${stagingTableName} ${stagingTableAlias}\n"
      + "WHERE ${stagingTableAlias}.${operationIdColumnName} "
      + "= '${operationId}' " + "AND" + " (%s);";
  private final StructTypePersisted structTypePersisted;
  private final StructFieldPersisted structFieldPersisted;
  private final String operationId;

  private final Map<String, String> sqlReplacementVariables;


  abstract public StructRecordLoadValidationType getStructRecordLoadValidationType();

  /**
   * Doubles single quotes because the message sits inside a '...' SQL literal, e.g. can't becomes
   * can''t; a null message becomes an empty string.
   */
  public String getEscapedValidationMessage() {
    String validationMessage = getValidationMessage();
    if (validationMessage == null) {
      return "";
    }
    return validationMessage.replace("'", "''");
  }

  abstract public String getValidationMessage();

  public StructRecordBaseValidator(StructTypePersisted structTypePersisted, StructFieldPersisted structFieldPersisted,
      String operationId, Map<String, String> additionalProps) {
    this.structTypePersisted = structTypePersisted;
    this.structFieldPersisted = structFieldPersisted;
    this.operationId = operationId;

    this.sqlReplacementVariables = new HashMap<>();

    sqlReplacementVariables.put("stagingErrorTableName", structTypePersisted.getStagingErrorTableName());
    sqlReplacementVariables.put("stagingTableName", structTypePersisted.getStagingTableName());
    sqlReplacementVariables.put("onFieldId", String.valueOf(structFieldPersisted.getId()));
    // This and the next line call subclass overrides before the subclass constructor has run.
    // Overrides must therefore return values that do not depend on subclass fields, as the
    // constant-returning ones do.
    sqlReplacementVariables.put("errorType", String.valueOf(getStructRecordLoadValidationType().getValue()));
    sqlReplacementVariables.put("errorMessage", getEscapedValidationMessage());
    // Aliases append _alias to the name, e.g. a struct named orders gives orders_alias.
    sqlReplacementVariables.put("stagingTableAlias", structTypePersisted.getName() + "_alias");
    sqlReplacementVariables.put("stagingErrorTableAlias", structTypePersisted.getStagingErrorTableName() + "_alias");
    sqlReplacementVariables.put("fieldName", structFieldPersisted.getName());
    sqlReplacementVariables.put("operationIdColumnName", structTypePersisted.getBulkOperationIdColumnName());
    sqlReplacementVariables.put("operationId", escapeSqlStringLiteral(operationId));

    //lookup specifics
    if (structFieldPersisted.isLookUp()) {
      StructLookUpTypePersisted structLookUpTypePersisted = structFieldPersisted.getDataTypeAsLookUp();
      StructTypePersisted referencedStructType = structLookUpTypePersisted.getReferencedStructType();

      sqlReplacementVariables.put("refTable", referencedStructType.getApplicationViewName());
      sqlReplacementVariables.put("refTableAlias", referencedStructType.getApplicationViewName() + "_alias");
      sqlReplacementVariables.put("refTableIdFieldName", referencedStructType.getIDField().getName());

      if (structFieldPersisted.isLookUpReferencedTableContainsExternalID()) {

        // A copy of the lookup field with its ID negated, e.g. 42 becomes -42. It is used only to
        // obtain the staging column name holding the external-ID value.
        StructFieldPersisted clonedLookUpFieldWithReferencedStructThatHasExternalId =
            structFieldPersisted.cloneLookUpWithNewID(structFieldPersisted.getId() * -1L);

        sqlReplacementVariables.put("refTableExternalIdFieldName", referencedStructType.getExternalIdFieldName());
        sqlReplacementVariables.put("externalIdFieldName",
            clonedLookUpFieldWithReferencedStructThatHasExternalId.getColumnNameForStaging());
      }

    }


    // putIfAbsent keeps the values computed above when a caller passes a key with the same name.
    // Caller keys only fill the gaps, such as the schema names used by the predicates.
    additionalProps.forEach(sqlReplacementVariables::putIfAbsent);
  }

  private static String escapeSqlStringLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public String getSqlToExecute() {
    String sqlToExecuteFormat = String.format(insertToStagingErrorTableSql, getSqlPredicate());
    StringSubstitutor strSubstitutor = new StringSubstitutor(sqlReplacementVariables);
    return strSubstitutor.replace(sqlToExecuteFormat);
  }

  abstract public String getSqlPredicate();

  public StructTypePersisted getStructTypePersistedBeingValidated() {
    return structTypePersisted;
  }

  public StructFieldPersisted getStructFieldPersistedBeingValidated() {
    return structFieldPersisted;
  }

  public String getOperationId() {
    return operationId;
  }
}
