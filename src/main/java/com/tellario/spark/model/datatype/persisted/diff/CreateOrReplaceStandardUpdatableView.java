/*
 * Builds one raw SQL script that drops a view named after the struct in the given schema and
 * recreates it as a select of every column from the struct's table, optionally keeping only rows
 * whose is_deleted is false. Liquibase fills the three string properties through the setters and
 * then calls generateStatements, which fills the ${schemaName} and ${structName} placeholders with
 * StringSubstitutor.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.diff.change.BaseCustomSqlChange;

import java.util.HashMap;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import org.apache.commons.text.StringSubstitutor;

public class CreateOrReplaceStandardUpdatableView extends BaseCustomSqlChange {
    private String schemaName;
    private String structName;
    private String applyIsDeletedFilterString;

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
        // The filter string also carries the statement terminator, so both branches end the CREATE
        // VIEW with a semicolon.
        String isDeletedFilter = shouldApplyIsDeletedFilter() ? "where is_deleted=false;" : ";";
        // The FROM table is not schema-qualified, so the database resolves it through the session
        // search path. With schemaName app, structName person and the filter on, this becomes DROP
        // VIEW IF EXISTS app.person; CREATE OR REPLACE VIEW app.person AS SELECT * FROM person
        // where is_deleted=false;
        String dropAndCreateViewFormat = "DROP VIEW IF EXISTS ${schemaName}." + "${structName}" + ";\n" +
                "CREATE OR REPLACE VIEW ${schemaName}.${structName}\n" +
                "AS SELECT * FROM ${structName} " + isDeletedFilter ;
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("schemaName", getSchemaName());
        stringMap.put("structName", getStructName());
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);

        String dropAndCreateView = strSubstitutor.replace(dropAndCreateViewFormat);
        return new SqlStatement[]{new RawSqlStatement(dropAndCreateView)};
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("View %s.%s dropped and created", getSchemaName(), getStructName());
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getStructName() {
        return structName;
    }

    public void setStructName(String structName) {
        this.structName = structName;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so null, empty or any
     * other text turns the filter off.
     */
    public boolean shouldApplyIsDeletedFilter () {
        return Boolean.parseBoolean(getApplyIsDeletedFilterString());
    }
    public String getApplyIsDeletedFilterString() {
        return applyIsDeletedFilterString;
    }

    public void setApplyIsDeletedFilterString(String applyIsDeletedFilterString) {
        this.applyIsDeletedFilterString = applyIsDeletedFilterString;
    }
}
