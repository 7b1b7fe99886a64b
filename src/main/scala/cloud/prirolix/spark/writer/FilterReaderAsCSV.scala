/*
 * Serves a sequence of persisted filters as one stream of CSV text. Each filter is written into a
 * CSVRowValues buffer through PGSQLCSVFilterPersistedWriter, joined into a string and read through
 * a StringReader. The next filter is rendered only when the current one is used up.
 */
package cloud.prirolix.spark.writer

import java.io.{Reader, StringReader}

import cloud.prirolix.spark.filter.persisted._

class FilterReaderAsCSV(persistedFilterCollection: Iterator[FilterPersisted]) extends Reader {

  private var stringReader: StringReader = _

  private def doesNextPersistedFilterExist: Boolean = persistedFilterCollection.hasNext

  override def read(cbuf: Array[Char], off: Int, len: Int): Int = {
    delegateToStringReader(cbuf, off, len)
  }

  private def readNextPersistedFilter: StringReader = {
    val persistedFilter = persistedFilterCollection.next

    val csvRowValues: CSVRowValues = new CSVRowValues
    val csvWriter: PGSQLCSVFilterPersistedWriter = new PGSQLCSVFilterPersistedWriter(csvRowValues, persistedFilter)

    persistedFilter.WriteTo(csvWriter)

    val stringBuilder = new StringBuilder()

    csvRowValues.foreach(stringBuilder.append(_))

    new StringReader(stringBuilder.toString)
  }
  private def delegateToStringReader(cbuf: Array[Char], off: Int, len: Int): Int = {
    // With no current row and no filters left, the stream reports end of input.
    if (stringReader == null && !persistedFilterCollection.hasNext) {
      return -1
    }

    if (stringReader == null) {
      stringReader = readNextPersistedFilter
    }

    val ret = stringReader.read(cbuf, off, len)
    // When the current row is used up, the reader moves on to the next filter within the same
    // call. The caller then gets -1 only once the iterator has no more filters.
    if (ret == -1 && persistedFilterCollection.hasNext) {
      stringReader = readNextPersistedFilter
      stringReader.read(cbuf, off, len)
    } else {
      ret
    }
  }

  /**
   * The underlying iterator is closed only when it is AutoCloseable.
   */
  override def close(): Unit = persistedFilterCollection match {
    case closeable: AutoCloseable => closeable.close()
    case _ =>
  }
}
