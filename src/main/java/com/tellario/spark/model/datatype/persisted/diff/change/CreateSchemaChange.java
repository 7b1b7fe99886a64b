/*
 * A custom Liquibase change that emits one CREATE SCHEMA IF NOT EXISTS statement for the
 * configured schema, so running it against an existing schema does not fail.
 */
package com.tellario.spark.model.datatype.persisted.diff.change;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

public class CreateSchemaChange extends BaseCustomSqlChange {

	private String schemaName;

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(final String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public SqlStatement[] generateStatements(final Database database) throws CustomChangeException {
		// The name goes in verbatim and unquoted, so it follows the database's rules for unquoted
		// identifiers.
		final String createSchemaSQL = String.format("CREATE SCHEMA IF NOT EXISTS %s;", this.schemaName);
		return new SqlStatement[]{new RawSqlStatement(createSchemaSQL)};
	}

	@Override
	public String getConfirmationMessage() {
		return String.format("Schema %s created", this.schemaName);
	}
}
