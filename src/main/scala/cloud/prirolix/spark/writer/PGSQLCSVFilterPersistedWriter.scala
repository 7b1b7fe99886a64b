/*
 * Fills one CSV row for a persisted filter. Each key is turned into a column header by
 * CSVRowValues.getHeaderName, using the filter's Type. The value is passed to setValue as a
 * function that renders it as text. Sequences and maps are rendered as JSON through JsonHelpers,
 * so those cells hold JSON arrays or objects.
 */
package cloud.prirolix.spark.writer

import cloud.prirolix.spark.filter.persisted.{FilterPersisted, FilterPersistedWriter}

class PGSQLCSVFilterPersistedWriter(csvRowValues: CSVRowValues, override val CurrentFilterPersisted: FilterPersisted) extends FilterPersistedWriter(CurrentFilterPersisted) {

  import JsonHelpers._

  private def getHeaderName(key: String): String = CSVRowValues.getHeaderName(CurrentFilterPersisted.Type, key)

  override def write(key: String, string: String): Unit = {
    val headerName = getHeaderName(key)
    csvRowValues.setValue(headerName, () => string)
  }

  override def write(key: String, bigInt: BigInt): Unit = {
    val headerName = getHeaderName(key)
    csvRowValues.setValue(headerName, () => bigInt.toString())
  }

  override def write(key: String, int: Int): Unit = {
    val headerName = getHeaderName(key)
    csvRowValues.setValue(headerName, () => int.toString)
  }

  override def write(key: String, stringSeq: Seq[_]): Unit = {
    val headerName = getHeaderName(key)
    // Seq("a", 2) is stored as the text ["a",2].
    csvRowValues.setValue(headerName, () => stringSeq.asJsonString)
  }

  override def write(key: String, map: Map[_, _]): Unit = {
    val headerName = getHeaderName(key)
    csvRowValues.setValue(headerName, () => map.asJsonString)
  }
}
