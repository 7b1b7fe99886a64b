/*
 * Creates, in an application schema, a SQL function merge_app_<struct> that declares the full
 * typed parameter list and forwards the plain name list to merge_<struct> in the agi schema,
 * returning its BIGINT result. It then grants execute on the agi merge function to the user that
 * DBSchema.getConventionBasedSchemaUserName derives from the application schema. The grant is
 * needed because the SECURITY INVOKER wrapper runs the agi function with the caller's rights.
 * generateStatements fills the grantee with String.format and the ${...} names with
 * StringSubstitutor, and returns one raw statement.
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

public class DeleteAndCreateMergeRoutineForTimeLineTablesInApp extends BaseCustomSqlChange {
    // agi_schema, where the underlying merge routine exists
    private String agiSchemaName;
    /**
     * Used both in the wrapper name merge_app_<struct> and in the called agi function
     * merge_<struct>.
     */
    private String structName;
    // application schema that receives the merge_app_ wrapper routine
    private String schemaName;
    /**
     * Serves as the wrapper's parameter declaration and as the agi merge function's signature in
     * the grant, so the two functions must share argument types and order.
     */
    private String allFieldParameterNamesWithPGTypes;
    /**
     * Passed as the arguments of the agi call in the wrapper body. Each name must be a parameter
     * declared by the typed list.
     */
    private String allFieldParameterNames;
    private String fieldNamesExcludingExternalID;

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

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getAllFieldParameterNamesWithPGTypes() {
        return allFieldParameterNamesWithPGTypes;
    }

    public void setAllFieldParameterNamesWithPGTypes(String allFieldParameterNamesWithPGTypes) {
        this.allFieldParameterNamesWithPGTypes = allFieldParameterNamesWithPGTypes;
    }

    public String getAllFieldParameterNames() {
        return allFieldParameterNames;
    }

    public void setAllFieldParameterNames(String allFieldParameterNames) {
        this.allFieldParameterNames = allFieldParameterNames;
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("Update routine %s dropped and created", getStructName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
        // With the typed list id bigint, title text, the names id, title, schema app, agi schema
        // agi and struct task, this becomes app.merge_app_task(id bigint, title text) with body
        // SELECT agi.merge_task(id, title), and execute is granted on agi.merge_task(id bigint,
        // title text).
        String dropAndCreateMergeRoutine = String.format("DROP FUNCTION IF EXISTS ${schemaName}.merge_app_${structName};\n" +
                "CREATE FUNCTION ${schemaName}.merge_app_${structName}(${allFieldParameterNamesWithPGTypes})\n" +
                "    RETURNS BIGINT\n" +
                "AS\n" +
                "$$\n" +
                "  SELECT ${agiSchemaName}.merge_${structName}(${allFieldParameterNames})\n" +
                "$$ LANGUAGE sql VOLATILE\n" +
                "                SECURITY INVOKER; " +
                "grant execute on function ${agiSchemaName}.merge_${structName}(${allFieldParameterNamesWithPGTypes}) to %1$s ;", DBSchema.getConventionBasedSchemaUserName(getSchemaName()));

        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("agiSchemaName", getAgiSchemaName());
        stringMap.put("structName", getStructName());
        stringMap.put("schemaName", getSchemaName());
        stringMap.put("allFieldParameterNamesWithPGTypes", getAllFieldParameterNamesWithPGTypes());
        stringMap.put("allFieldParameterNames", getAllFieldParameterNames());
        stringMap.put("fieldNamesExcludingExternalID", getFieldNamesExcludingExternalID());

        // The substitutor replaces only the placeholders that appear in the template, and it
        // leaves $$ alone because $$ is not followed by {.
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);

        String dropAndCreateRoutine = strSubstitutor.replace(dropAndCreateMergeRoutine);
        return new SqlStatement[]{new RawSqlStatement(dropAndCreateRoutine)};
    }

    public String getFieldNamesExcludingExternalID() {
        return fieldNamesExcludingExternalID;
    }

    public void setFieldNamesExcludingExternalID(String fieldNamesExcludingExternalID) {
        this.fieldNamesExcludingExternalID = fieldNamesExcludingExternalID;
    }
}
