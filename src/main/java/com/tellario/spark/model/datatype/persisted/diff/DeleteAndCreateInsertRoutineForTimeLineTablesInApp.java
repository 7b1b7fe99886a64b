/*
 * Creates, in an application schema, a SQL function insert_app_<struct> that declares the typed
 * parameter list given through the setters. It forwards the plain name list to insert_<struct> in
 * the agi schema and returns that call's BIGINT result. It then grants execute on the agi function
 * to the application schema's convention-based user, because the SECURITY INVOKER wrapper reaches
 * that function with the caller's own rights. The template passes through String.format for the
 * grantee and then StringSubstitutor for the ${...} names, which yields one raw statement.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.DBSchema;
import com.tellario.spark.model.datatype.persisted.diff.change.BaseCustomSqlChange;

import java.util.HashMap;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import org.apache.commons.text.StringSubstitutor;

public class DeleteAndCreateInsertRoutineForTimeLineTablesInApp extends BaseCustomSqlChange {
    // agi_schema, where the underlying insert routine exists
    private String agiSchemaName;
    /**
     * Used both in the wrapper name insert_app_<struct> and in the called agi function
     * insert_<struct>.
     */
    private String structName;
    // application schema that receives the insert_app_ wrapper routine
    private String schemaName;
    //( fieldName1 personaltype, fieldName2 string, fieldName3 string, .... fieldNameN date)
    private String fieldParameterNamesWithPGTypesExcludingInternalID;
    // (fieldName1, fieldName2, fieldName3 ..... fieldNameN)
    private String fieldParameterNamesExcludingIDsWithoutComma;

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
        // The typed list is reused as the agi function's signature in the grant, so that function
        // must take the same argument types in the same order. Every entry in the body's name list
        // must be a wrapper parameter. With the typed list name text, born date, the names name,
        // born, schema app, agi schema agi and struct person, the wrapper is
        // app.insert_app_person(name text, born date) and its body runs SELECT
        // agi.insert_person(name, born);
        String dropAndCreateInsertRoutine = String.format("DROP FUNCTION IF EXISTS ${schemaName}.insert_app_${structName};\n" +
                "CREATE FUNCTION ${schemaName}.insert_app_${structName}(${fieldParameterNamesWithPGTypesExcludingInternalID})\n" +
                "    RETURNS BIGINT\n" +
                "AS\n" +
                "$$\n" +
                "  SELECT ${agiSchemaName}.insert_${structName}(${fieldParameterNamesExcludingIDsWithoutComma});\n" +
                "$$ LANGUAGE sql VOLATILE\n" +
                "                SECURITY INVOKER; " +
                "grant execute on function ${agiSchemaName}.insert_${structName}(${fieldParameterNamesWithPGTypesExcludingInternalID}) to %1$s ;", DBSchema.getConventionBasedSchemaUserName(getSchemaName()));

        // The template supplies the surrounding parentheses, so both list values are inserted as
        // bare comma-separated text.
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("agiSchemaName", getAgiSchemaName());
        stringMap.put("structName", getStructName());
        stringMap.put("schemaName", getSchemaName());
        stringMap.put("fieldParameterNamesWithPGTypesExcludingInternalID", getFieldParameterNamesWithPGTypesExcludingInternalID());
        stringMap.put("fieldParameterNamesExcludingIDsWithoutComma", getFieldParameterNamesExcludingIDsWithoutComma());
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);

        String dropAndCreateRoutine = strSubstitutor.replace(dropAndCreateInsertRoutine);
        return new SqlStatement[]{new RawSqlStatement(dropAndCreateRoutine)};
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("Insert routine %s dropped and created", getStructName());
    }

    public String getAgiSchemaName() {
        return agiSchemaName;
    }

    public void setAgiSchemaName(String agiSchemaName) {
        this.agiSchemaName = agiSchemaName;
    }

    public String getStructName() {
        return structName;
    }

    public void setStructName(String structName) {
        this.structName = structName;
    }

    public String getFieldParameterNamesWithPGTypesExcludingInternalID() {
        return fieldParameterNamesWithPGTypesExcludingInternalID;
    }

    public void setFieldParameterNamesWithPGTypesExcludingInternalID(String fieldParameterNamesWithPGTypesExcludingInternalID) {
        this.fieldParameterNamesWithPGTypesExcludingInternalID = fieldParameterNamesWithPGTypesExcludingInternalID;
    }

    public String getFieldParameterNamesExcludingIDsWithoutComma() {
        return fieldParameterNamesExcludingIDsWithoutComma;
    }

    public void setFieldParameterNamesExcludingIDsWithoutComma(String fieldParameterNamesExcludingIDsWithoutComma) {
        this.fieldParameterNamesExcludingIDsWithoutComma = fieldParameterNamesExcludingIDsWithoutComma;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }
}
