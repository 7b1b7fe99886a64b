/*
 * Defines the column layout of a temporary table as nine fixed columns followed by variable
 * columns, and emits one CSV line per row. Callers register a value getter for each column name
 * through setValue, then iterate. Each step yields one column's value, quoted and escaped,
 * followed by a comma, or by a newline after the last column. The index is never reset, so each
 * instance produces its line only once.
 */
package cloud.prirolix.spark.writer

import scala.reflect.ClassTag

object CSVRowValues {

  case class ColumnProperty(columnIndex: Int, dataType: String, isSystem: Boolean = false)

  /**
   * Each entry is read as its name at position 0 and its type at position 1. With startIndex 9,
   * the first entry gets column index 9.
   */
  def colIndicesVariable(startIndex: Int): Map[String, ColumnProperty] = {
    import cloud.prirolix.spark.writer.{FilterPersistedVariableColumnsHelper => FilterVars}
    FilterVars.columnNameAndType.zipWithIndex.map {
      case (propertyNameTypeAsArray, i) =>
        (propertyNameTypeAsArray(0), ColumnProperty(i + startIndex, propertyNameTypeAsArray(1)))
    }.toMap
  }

  val colIndicesFixed: Map[String, ColumnProperty] = Map(
    "ParentNodes" -> ColumnProperty(0, "jsonb"),
    "Type" -> ColumnProperty(1, "text"),
    "Id" -> ColumnProperty(2, "bigint"),
    "Parents" -> ColumnProperty(3, "jsonb"),
    "ContainedActions" -> ColumnProperty(4, "jsonb"),
    "IsChanged" -> ColumnProperty(5, "boolean", true),
    "filter_row_status" -> ColumnProperty(6, "int"),
    "filter_external_id" -> ColumnProperty(7, "text", true),
    "display_context_id" -> ColumnProperty(8, "bigint", true),
  )
  /**
   * The fixed map has nine entries, so variable columns start at index 9. On a duplicate name, ++
   * keeps the variable entry.
   */
  private val colIndices: Map[String, ColumnProperty] = colIndicesFixed ++ colIndicesVariable(colIndicesFixed.toSeq.length)
  private val noOfColumns = colIndices.toSeq.length

  lazy val tempTableCreateScript: String = {
    s"""CREATE TEMPORARY TABLE filters_being_saved
($columnDefn)
 ON COMMIT DROP;"""
  }

  lazy val columnDefn: String = {
    // Sorting by index makes the table's column order match the order in which next() emits
    // values.
    colIndices.toSeq.sortBy(_._2.columnIndex).map(col => col._1 + " " + col._2.dataType + " ").mkString(",")
  }

  /**
   * Lists only the variable column names. The start index doesn't affect the names.
   */
  lazy val columnSelectList: String = colIndicesVariable(startIndex = 0).map(_._1).mkString(",")

  def getHeaderName(filterType:String, filterPropKey:String):String = {
    import cloud.prirolix.spark.writer.FilterPersistedReflectionUtils.CSVHeaderMappings
    // Falls back to the raw property key when either the filter type or the key has no mapping.
    CSVHeaderMappings.getOrElse(filterType, Map()).getOrElse(filterPropKey, filterPropKey)
  }

}

class CSVRowValues extends Iterator[String] {
  private var indexer = -1
  private val csvDelimiter = ","
  private val csvQuote = "'"
  private val csvNewLine = "\n"

  /**
   * Because indexer starts at -1, exactly noOfColumns values are returned.
   */
  override def hasNext: Boolean = indexer < CSVRowValues.noOfColumns - 1

  override def next(): String = {
    indexer += 1
    // columns without a getter are written as empty values
    val str = columnValueGetters(indexer) match {
      // A null slot is written unquoted, whereas a getter returning "" yields a pair of quotes.
      case null => ""
      case getter: (() => String) => quoteCsvValue(escapeCsvValue(getter()))
    }
    if (indexer != CSVRowValues.noOfColumns - 1) {
      str + csvDelimiter
    } else {
      str + csvNewLine
    }
  }

  def escapeCsvValue(str: String): String = {
    // Doubles each single quote, so O'Brien becomes 'O''Brien' once it is quoted.
    str.replace(csvQuote, csvQuote + csvQuote)
  }

  def quoteCsvValue(str: String): String = {
    csvQuote + str + csvQuote
  }

  //create an array of size noOfColumns
  private def giveArray[T: ClassTag](elem: T): Array[T] = {
    new Array[T](CSVRowValues.noOfColumns)
  }

  private val columnValueGetters: Array[() => String] = new Array[() => String](CSVRowValues.noOfColumns)
  // This must follow the array's initialization, because vals are initialized in order. Every row
  // defaults IsChanged to false.
  setValue("IsChanged", ()=>"false")

  def setValue(key: String, keyValueGetter: () => String): Unit = {
    // An unknown key throws from Map.apply. A later call replaces an earlier getter, and getters
    // run only inside next().
    val columnIndex = CSVRowValues.colIndices(key).columnIndex
    columnValueGetters(columnIndex) = keyValueGetter
  }
}
