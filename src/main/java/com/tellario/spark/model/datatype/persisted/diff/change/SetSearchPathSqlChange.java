/*
 * A custom Liquibase change that emits one SET search_path statement from the configured value, so
 * that later unqualified table names resolve in the chosen schemas.
 */
package com.tellario.spark.model.datatype.persisted.diff.change;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

public class SetSearchPathSqlChange extends BaseCustomSqlChange {

    private String searchPath;

    @Override
    public SqlStatement[] generateStatements(final Database database) throws CustomChangeException {
        // The value is inserted as given, so a list such as "app, public" searches app first, then
        // public.
        final String setSearchPathSql = String.format("SET search_path = %s;", this.getSearchPath());
        return new SqlStatement[]{new RawSqlStatement(setSearchPathSql)};

    }

    @Override
    public String getConfirmationMessage() {
        return String.format("%s search path set", this.getSearchPath());
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(final String searchPath) {
        this.searchPath = searchPath;
    }
}
