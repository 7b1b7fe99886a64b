/*
 * Reads the column-add SQL resource once, when the object is first used, and reduces each ALTER
 * line to its column name and type tokens. Comment lines, blank lines and other statements are
 * dropped.
 */
package cloud.prirolix.spark.writer

import scala.io.Source

object FilterPersistedVariableColumnsHelper {

  val inputStream = getClass.getClassLoader.getResourceAsStream("sql/filter_table_variable_columns.sql")
  val columnAddStatements: Array[String] = {
    val source = Source.fromInputStream(inputStream)
    try source.getLines.toArray finally { source.close(); inputStream.close() }
  }

  val columnNameAndType: Array[Array[String]] = columnAddStatements
    .map(columnAddStatement => columnAddStatement.trim)
    .filter(columnAddStatement => !columnAddStatement.startsWith("--"))
    .filter(columnAddStatement => !columnAddStatement.isEmpty)
    .map(columnAddStatement => columnAddStatement)
    .filter(columnAddStatement => columnAddStatement.toLowerCase.startsWith("alter"))
    .map(columnAddStatement => columnAddStatement.replace(";", ""))
    .map(columnAddStatement => columnAddStatement.split("EXISTS")(1))
    .map(columnAddStatement => { columnAddStatement.trim().split("\\s+").map(str => str.trim) })
}
