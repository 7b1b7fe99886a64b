/*
 * Checks whether a JDBC result set has a column with a given name, comparing names
 * case-insensitively through its metadata.
 */
package com.tellario.aws.runtime.proxy.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.stream.IntStream;

public class ResultSetHelper {
  public static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
    ResultSetMetaData rsmd = rs.getMetaData();
    int columns = rsmd.getColumnCount();
    // JDBC column indexes start at 1, so the range covers 1 to count; an SQLException inside the
    // lambda is rethrown unchecked.
    return IntStream.range(1, columns+1).mapToObj(i -> {
      try {
        return rsmd.getColumnName(i).toLowerCase();
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }).anyMatch(value -> value.equals(columnName.toLowerCase()));
  }
}
