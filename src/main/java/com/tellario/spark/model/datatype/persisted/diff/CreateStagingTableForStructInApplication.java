/*
 * Produces two raw SQL scripts for Liquibase. The first drops and recreates a staging table keyed
 * by a BIGSERIAL __record_id, then adds a NOT NULL text operation-id column whose default calls
 * get_current_bulk_operation_id() in another schema. The second drops and recreates a companion
 * error table that holds a record id, an optional field id, an error type and a message.
 * generateStatements first checks the staging table name, then fills both templates from one
 * shared placeholder map and returns them with the staging table first and the error table second.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.diff.change.BaseCustomSqlChange;

import java.util.HashMap;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import org.apache.commons.text.StringSubstitutor;

public class CreateStagingTableForStructInApplication extends BaseCustomSqlChange {
    private String schemaName;
    private String structName;
    /**
     * Must end in "__staging", because generateStatements rejects any other value before it builds
     * the DROP TABLE.
     */
    private String stagingTableName;
    private String stagingErrorTableName;
    /**
     * Inserted verbatim as the column name in the ALTER TABLE statement.
     */
    private String operationIdColumnName;
    private String dataTypeWebSchemaName;

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
        // The suffix check runs before any SQL is built. A name such as person__staging passes,
        // while person throws IllegalStateException and nothing is dropped. A null staging name
        // fails here with a NullPointerException.
        if (!getStagingTableName().endsWith("__staging")) {
            throw new IllegalStateException("A Application table is being dropped: " + getStagingTableName() + "Staging table name must start with ___" );
        }
        // The column is added right after CREATE TABLE, while the new table is still empty, so the
        // NOT NULL constraint cannot fail on existing rows. Later inserts that omit the column
        // take the value returned by the default function.
        String createStagingTableFormat = "DROP TABLE IF EXISTS ${schemaName}." + "${stagingTableName}" + ";\n" +
                "CREATE TABLE ${schemaName}.${stagingTableName}\n" +
                "(\n" +
                "    __record_id BIGSERIAL PRIMARY KEY NOT NULL\n" +
                ");" + "\n" +
                "ALTER TABLE ${schemaName}.${stagingTableName} ADD COLUMN IF NOT EXISTS " + "${operationIdColumnName}" + " TEXT NOT NULL DEFAULT ${dataTypeWebSchemaName}.get_current_bulk_operation_id();";
        // The error table declares no key or reference, so __record_id links to staging rows by
        // value only, and on_field_id may be null.
        String createStagingErrorTableFormat = "DROP TABLE IF EXISTS ${schemaName}."+ "${stagingErrorTableName}" + ";\n" +
                "CREATE TABLE ${schemaName}.${stagingErrorTableName}\n" +
                "(\n" +
                "    __record_id   BIGINT   NOT NULL, -- the errored record\n" +
                "    on_field_id   BIGINT,            -- the errored struct_field_id\n" +
                "    error_type    SMALLINT NOT NULL,\n" +
                "    error_message TEXT     NULL\n" +
                ");";

        // One map serves both templates, so each placeholder name must mean the same value in
        // both.
        HashMap<String,String> stringMap = new HashMap<>();
        stringMap.put("schemaName", getSchemaName());
        stringMap.put("structName", getStructName());
        stringMap.put("stagingTableName", getStagingTableName());
        stringMap.put("operationIdColumnName", getOperationIdColumnName());
        stringMap.put("dataTypeWebSchemaName", getDataTypeWebSchemaName());
        stringMap.put("stagingErrorTableName", getStagingErrorTableName());
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);

        String createStagingTable = strSubstitutor.replace(createStagingTableFormat);
        String createStagingErrorTable = strSubstitutor.replace(createStagingErrorTableFormat);

        // Each script is a separate statement, and Liquibase runs them in array order.
        return new SqlStatement[]{new RawSqlStatement(createStagingTable), new RawSqlStatement(createStagingErrorTable)};
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("Staging table %s.%s dropped and created with a operation_id column added", getSchemaName(), getStructName());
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

    public String getStagingTableName() {
        return stagingTableName;
    }

    public void setStagingTableName(String stagingTableName) {
        this.stagingTableName = stagingTableName;
    }

    public String getOperationIdColumnName() {
        return operationIdColumnName;
    }

    public void setOperationIdColumnName(String operationIdColumnName) {
        this.operationIdColumnName = operationIdColumnName;
    }

    public String getDataTypeWebSchemaName() {
        return dataTypeWebSchemaName;
    }

    public void setDataTypeWebSchemaName(String dataTypeWebSchemaName) {
        this.dataTypeWebSchemaName = dataTypeWebSchemaName;
    }

    public String getStagingErrorTableName() {
        return stagingErrorTableName;
    }

    public void setStagingErrorTableName(String stagingErrorTableName) {
        this.stagingErrorTableName = stagingErrorTableName;
    }
}
