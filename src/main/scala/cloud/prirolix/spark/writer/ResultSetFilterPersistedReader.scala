/*
 * Adapts the current ResultSet row to FilterPersistedReader, mapping each key to a column through
 * CSVRowValues.getHeaderName for the given filter type.
 */
package cloud.prirolix.spark.writer

import java.sql.ResultSet

import cloud.prirolix.spark.filter.persisted.FilterPersistedReader
import cloud.prirolix.spark.writer.JsonHelpers.ResultSetApi

class ResultSetFilterPersistedReader(val resultSet: ResultSet,filterType:String) extends FilterPersistedReader{
  private def getHeaderName(key:String): String = CSVRowValues.getHeaderName(filterType,key)
  override def readAsString(key: String): String = resultSet.getString(getHeaderName(key))

  /**
   * Reads a Long widened to BigInt, so values stay within the Long range.
   */
  override def readAsBigInt(key: String): BigInt = resultSet.getLong(getHeaderName(key))

  override def readAsStringSeq(key: String): Seq[String] = resultSet.getStringSeq(getHeaderName(key))

  override def readAsMap(key: String): Map[String, String] = {
    if(key.equalsIgnoreCase("props"))// props are read from the props_all column
      resultSet.getStringMap("props_all")
    else
      resultSet.getStringMap(getHeaderName(key))
  }

  override def readAsInt(key: String): Int = resultSet.getInt(getHeaderName(key))

  override def readAsBigIntSeq(key: String): Seq[BigInt] = resultSet.getBigIntSeq(getHeaderName(key))

  /**
   * Presence is checked under the mapped header, but the read goes through readAsMap, so a props
   * key still reads props_all; an absent column yields an empty map.
   */
  override def readAsOptionalMap(key: String): Map[String, String] = {
    val headerName =getHeaderName(key)
    if(resultSet.hasColumn(headerName))
      readAsMap(key)
    else
      Map()
  }
}
