/*
 * A custom Liquibase change that drops every primary key, foreign key and unique constraint of one
 * table, using an anonymous PL/pgSQL DO block. The constraints are looked up in information_schema
 * when the block runs, not when the change is generated. schemaName and tableName are set as bean
 * properties, for instance from the CustomChangeWrapper parameters in StructDataTypeRemoveDiff,
 * before generateStatements is called. Other constraint types are left in place.
 */
package com.tellario.spark.model.datatype.persisted.diff.change;

import java.util.HashMap;

import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import org.apache.commons.text.StringSubstitutor;

public class DropAllConstraintsChange extends BaseCustomSqlChange {

	private String schemaName;
	private String tableName;

	@Override
	public SqlStatement[] generateStatements(final Database database) throws CustomChangeException {

		// A table with no matching constraints makes the loop do nothing. The ALTER TABLE names
		// only the table, through quote_ident, so the table is resolved through the session's
		// search_path rather than schemaName.
		final String dropAllConstraintsSqlFormat = """
						DO
						$body$
						    DECLARE
						        r record;
						    BEGIN
						        FOR r IN SELECT table_name, constraint_name, constraint_type
						                 from information_schema.table_constraints
						                 where table_schema = '${schemaName}'
						                   and table_name = '${tableName}'
						                    and constraint_type IN ('PRIMARY KEY', 'FOREIGN KEY', 'UNIQUE')
						        LOOP
						            EXECUTE 'ALTER TABLE ' || quote_ident(r.table_name)|| ' DROP CONSTRAINT '|| quote_ident(r.constraint_name) || ';';
						        END LOOP;
						    END
						$body$;""";
		// Keys match the ${...} placeholders in the block; a table named o'rders is inserted as
		// o''rders inside the quoted literal.
		HashMap<String, String> stringMap = new HashMap<>();
		stringMap.put("schemaName", toLiteralContent(getSchemaName()));
		stringMap.put("tableName", toLiteralContent(getTableName()));
		StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);
		String dropAllConstraintsSql = strSubstitutor.replace(dropAllConstraintsSqlFormat);

		return new SqlStatement[]{new RawSqlStatement(dropAllConstraintsSql)};
	}

	/**
	 * Escapes a value for use inside a single-quoted literal of the dollar-quoted block:
	 * single quotes are doubled and every dollar sign is concatenated as its own literal,
	 * so that the value can neither end the literal nor the enclosing block.
	 */
	private static String toLiteralContent(final String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''").replace("$", "' || '$' || '");
	}

	@Override
	public String getConfirmationMessage() {
		return "Dropped all ('PRIMARY KEY', 'FOREIGN KEY', 'UNIQUE') constraints " +
						"for table  " + getTableName();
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
