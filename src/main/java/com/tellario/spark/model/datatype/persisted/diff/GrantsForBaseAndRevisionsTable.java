/*
 * Emits one raw statement holding three GRANTs on a struct's objects in the agi schema. The
 * application schema only chooses the grantee, through DBSchema.getConventionBasedSchemaUserName.
 * The revisions table gets delete, insert, select and update, the base table gets the same plus
 * truncate, and the current_version view gets select only. String.format places the grantee and
 * StringSubstitutor places the object names.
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

/**
 * Grants the convention-based user of the given schema access to the base table,
 * the revisions table and the current_version view of a struct in the agi schema.
 */

public class GrantsForBaseAndRevisionsTable extends BaseCustomSqlChange {
    private String agiSchemaName;
    private String structName;
    private String schemaName;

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

    @Override
    public String getConfirmationMessage() {
        return String.format("Grants for base and revisions table %s", getStructName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {

        // All three %1$s refer to the same format argument, so one user name fills every grant.
        // With agi schema agi and struct person, the objects become agi.person_revisions,
        // agi.person_base and agi.current_version_person.
        String grants = String.format(" grant delete, insert, select, update on ${agiSchemaName}.${structName}_revisions to %1$s; " +
                "grant delete, insert, select, truncate, update on ${agiSchemaName}.${structName}_base to %1$s; " +
                        " grant select on ${agiSchemaName}.current_version_${structName} to %1$s;",
                DBSchema.getConventionBasedSchemaUserName(getSchemaName()));

        // Keys left null keep their ${...} text in the SQL, so agiSchemaName and structName must
        // be set before this runs.
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("agiSchemaName", getAgiSchemaName());
        stringMap.put("structName", getStructName());
        stringMap.put("schemaName", getSchemaName());
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);

        String grantStatement = strSubstitutor.replace(grants);
        return new SqlStatement[]{new RawSqlStatement(grantStatement)};
    }
}
