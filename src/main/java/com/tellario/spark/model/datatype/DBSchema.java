/*
 * Describes a database schema by name along with the user name and password that belong to it. The
 * password is @JsonIgnore on its getter and setter, so Jackson neither writes it nor reads it.
 */
package com.tellario.spark.model.datatype;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class DBSchema extends Entity {

    private String dbSchemaName;
    private String dbUserName;
    private String dbUserPassword;

    public DBSchema() {
    }

    public DBSchema(Long id, String dbSchemaName, String dbUserName, String dbUserPassword) {
        super(id);
        this.dbSchemaName = dbSchemaName;
        this.dbUserName = dbUserName;
        this.dbUserPassword = dbUserPassword;
    }

    public String getDbSchemaName() {
        return dbSchemaName;
    }

    public void setDbSchemaName(String dbSchemaName) {
        this.dbSchemaName = dbSchemaName;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    @JsonIgnore
    public String getDbUserPassword() {
        return dbUserPassword;
    }

    @JsonIgnore
    public void setDbUserPassword(String dbUserPassword) {
        this.dbUserPassword = dbUserPassword;
    }


    /**
     * Appends fixed suffixes to the name: "agi_abc_12_345" becomes "agi_abc_12_345_usr_dml_rw".
     * There is no null check, and String.format writes a null schemaName as "null_usr_dml_rw".
     */
    public static String getConventionBasedSchemaUserName(String schemaName){
        return String.format("%s_%s_%s",
                schemaName, "usr", "dml_rw"
        );
    }
}
