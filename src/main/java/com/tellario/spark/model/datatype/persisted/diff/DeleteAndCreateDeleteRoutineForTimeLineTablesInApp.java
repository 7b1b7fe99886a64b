/*
 * Creates, in an application schema, a SQL function delete_app_<struct> that takes a bigint id and
 * a text external id and passes both to delete_<struct> in the agi schema. It then grants execute
 * on that agi function to the user that DBSchema.getConventionBasedSchemaUserName derives from the
 * application schema. Because the wrapper is SECURITY INVOKER, it runs with the caller's rights,
 * so the caller needs that grant on the underlying function. generateStatements fills the template
 * in two passes, String.format for the grantee and StringSubstitutor for the ${...} names, and
 * returns a single raw statement.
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

public class DeleteAndCreateDeleteRoutineForTimeLineTablesInApp extends BaseCustomSqlChange {
    // agi_schema, where the underlying delete routine exists
    private String agiSchemaName;
    /**
     * Used both in the wrapper name delete_app_<struct> and in the called agi function
     * delete_<struct>.
     */
    private String structName;
    // application schema that receives the delete_app_ wrapper routine
    private String schemaName;
    //eg new_mother_id, new_id etc
    private String IDFieldFunctionParameterName;

    /**
     * Name of the second, text-typed parameter. It appears in the wrapper signature, in the
     * forwarded call and in the grant signature.
     */
    private String externalIDFieldFunctionParameterName;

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

    public String getIDFieldFunctionParameterName() {
        return IDFieldFunctionParameterName;
    }

    public void setIDFieldFunctionParameterName(String IDFieldFunctionParameterName) {
        this.IDFieldFunctionParameterName = IDFieldFunctionParameterName;
    }


    public String getExternalIDFieldFunctionParameterName() {
        return externalIDFieldFunctionParameterName;
    }

    public void setExternalIDFieldFunctionParameterName(String externalIDFieldFunctionParameterName) {
        this.externalIDFieldFunctionParameterName = externalIDFieldFunctionParameterName;
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("Delete routine %s dropped and created", getStructName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {

        // String.format runs first and only replaces %1$s. The $$ body delimiters survive
        // StringSubstitutor because $ acts as its escape only directly before ${. With schemaName
        // app, structName order, agi schema agi and parameters new_id and ext_id, the wrapper is
        // app.delete_app_order(new_id bigint, ext_id text) and its body runs SELECT
        // agi.delete_order(new_id, ext_id).
        String dropAndCreateDeleteRoutine = String.format("DROP FUNCTION IF EXISTS ${schemaName}.delete_app_${structName};\n" +
                "CREATE FUNCTION  ${schemaName}.delete_app_${structName}(${IDFieldFunctionParameterName} bigint, ${externalIDFieldFunctionParameterName} text)\n" +
                "    RETURNS VOID\n" +
                "AS\n" +
                "$$\n" +
                "  SELECT ${agiSchemaName}.delete_${structName}(${IDFieldFunctionParameterName}, ${externalIDFieldFunctionParameterName})\n" +
                "$$ LANGUAGE sql VOLATILE\n" +
                "    --STRICT\n" +
                "                SECURITY INVOKER; " +
                "grant execute on function ${agiSchemaName}.delete_${structName}(${IDFieldFunctionParameterName} bigint, ${externalIDFieldFunctionParameterName} text) to %1$s ;", DBSchema.getConventionBasedSchemaUserName(getSchemaName()));

        // Every placeholder in the template has a key here. A key whose value is null leaves its
        // ${...} text in the SQL unreplaced.
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("agiSchemaName", getAgiSchemaName());
        stringMap.put("structName", getStructName());
        stringMap.put("schemaName", getSchemaName());
        stringMap.put("IDFieldFunctionParameterName", getIDFieldFunctionParameterName());
        stringMap.put("externalIDFieldFunctionParameterName", getExternalIDFieldFunctionParameterName());
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);

        String dropAndCreateRoutine = strSubstitutor.replace(dropAndCreateDeleteRoutine);
        return new SqlStatement[]{new RawSqlStatement(dropAndCreateRoutine)};
    }

}
