/*
 * A Liquibase custom change whose schema and view names are set as properties before Liquibase
 * asks it for statements. generateStatements builds a single raw DROP VIEW IF EXISTS statement
 * from the two names, and getConfirmationMessage reports the same names.
 */
package com.tellario.spark.model.datatype.persisted.diff.change;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

/**
 * Drops a view in a schema, doing nothing if it does not exist; the names are put into the SQL
 * unquoted and unescaped.
 */
public class DropViewIfExistsChange extends BaseCustomSqlChange {

    private String schemaName;
    private String viewName;

    @Override
    public SqlStatement[] generateStatements(final Database database) throws CustomChangeException {
        // E.g. schema "sales" and view "v_orders" give "DROP VIEW IF EXISTS sales.v_orders;"; an
        // unset name is written as the text null.
        final String dropViewSQL = String.format("DROP VIEW IF EXISTS %s.%s;", this.getSchemaName(), this.getViewName());
        return new SqlStatement[]{new RawSqlStatement(dropViewSQL)};
    }

    @Override
    public String getConfirmationMessage() {
        return String.format("View %s.%s dropped", this.getSchemaName(), this.getViewName());
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(final String schemaName) {
        this.schemaName = schemaName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(final String viewName) {
        this.viewName = viewName;
    }
}
