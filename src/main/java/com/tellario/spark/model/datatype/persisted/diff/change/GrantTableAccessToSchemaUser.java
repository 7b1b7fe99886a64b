/*
 * A custom Liquibase change that grants one user SELECT, INSERT, UPDATE, DELETE and TRUNCATE on
 * one table in a single GRANT statement. The table is named by structName. Both names are set
 * through setters before generateStatements runs.
 */
package com.tellario.spark.model.datatype.persisted.diff.change;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

public class GrantTableAccessToSchemaUser extends BaseCustomSqlChange {

	private String userName;
	private String structName;

	@Override
	public SqlStatement[] generateStatements(final Database database) throws CustomChangeException {
		// Both values go in as given, unquoted; structName "sales.orders" and userName "app" yield
		// "GRANT SELECT, INSERT, UPDATE, DELETE, TRUNCATE ON TABLE sales.orders TO app;".
		final String grantTableAccessToSchemaUser = String.format("GRANT SELECT, INSERT, UPDATE, DELETE, TRUNCATE ON TABLE %s TO %s;", this.getStructName(), this.getUserName());
		return new SqlStatement[]{new RawSqlStatement(grantTableAccessToSchemaUser)};
	}

	@Override
	public String getConfirmationMessage() {
		return String.format("%s user granted access to table %s", this.getUserName(), this.getStructName());

	}

	/**
	 * Nothing is prepared here, because all the state needed arrives through the setters.
	 */
	@Override
	public void setUp() throws SetupException {

	}

	@Override
	public void setFileOpener(final ResourceAccessor resourceAccessor) {

	}

	@Override
	public ValidationErrors validate(final Database database) {

		return null;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public String getStructName() {
		return structName;
	}

	public void setStructName(final String structName) {
		this.structName = structName;
	}
}
