/*
 * Holds a table's name, its column list and a column-name prefix for projections; all three are
 * set once in the constructor and exposed through getters, with the list stored as passed in.
 */
package cloud.prirolix.spark.sql.generator;

import java.util.List;

public class TableDescription {

	private final List<String> columns;
	private final String tableName;
	private final String columnNamePrefixInProjection;

	public List<String> getColumns() {
		return columns;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnNamePrefixInProjection() {
		return columnNamePrefixInProjection;
	}

	public TableDescription(String tableName, List<String> columns, String columnNamePrefixInProjection) {

		this.columns = columns;
		this.tableName = tableName;
		this.columnNamePrefixInProjection = columnNamePrefixInProjection;
	}
}
