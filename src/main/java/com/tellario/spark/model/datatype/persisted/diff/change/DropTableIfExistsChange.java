/*
 * A Liquibase custom change whose schema and table names are set as properties before Liquibase
 * asks it for statements. generateStatements builds a single raw DROP TABLE IF EXISTS statement
 * from the two names, and getConfirmationMessage reports the same names.
 */
package com.tellario.spark.model.datatype.persisted.diff.change;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

/**
 * Drops a table in a schema, doing nothing if it does not exist; the names are put into the SQL
 * unquoted and unescaped.
 */
public class DropTableIfExistsChange extends BaseCustomSqlChange {

    private String schemaName;
    private String tableName;

    @Override
    public SqlStatement[] generateStatements(final Database database) throws CustomChangeException {
        // E.g. schema "sales" and table "orders" give "DROP TABLE IF EXISTS sales.orders;"; an
        // unset name is written as the text null.
        final String dropTableSQL = String.format("DROP TABLE IF EXISTS %s.%s;", this.getSchemaName(), this.getTableName());
        return new SqlStatement[]{new RawSqlStatement(dropTableSQL)};
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("Table %s.%s dropped", this.getSchemaName(), this.getTableName());
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(final String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }
}
