/*
 * Gson streaming helpers. JsonWriterApi writes sequences as JSON arrays and maps as JSON objects
 * of primitive values. SeqApi and MapApi render these as standalone JSON strings. ResultSetApi
 * parses JSON text stored in JDBC columns back into Scala sequences and maps.
 */
package cloud.prirolix.spark.writer

import com.google.gson.JsonParser
import com.google.gson.stream._

import java.io._
import java.sql.{ResultSet, SQLException}
import scala.collection.JavaConverters.{asScalaSetConverter, iterableAsScalaIterableConverter}

object JsonHelpers {

  implicit class JsonWriterApi(jsonWriter: JsonWriter) {
    private def writePrimitiveValue(primitive: Any): JsonWriter =
      // Only these types are handled. Any other value, including null or a Double, raises a
      // MatchError.
      primitive match {
        case string: String => jsonWriter.value(string)
        case bigInt: BigInt => jsonWriter.value(bigInt)
        case int: Int => jsonWriter.value(int)
        case long: Long => jsonWriter.value(long)
        case short: Short => jsonWriter.value(short)
        case bigDecimal: BigDecimal => jsonWriter.value(bigDecimal)
        case boolean: Boolean => jsonWriter.value(boolean)
      }

    def writeSeq(key: String, stringSeq: Seq[_]): Unit = {
      jsonWriter.name(key)
      writeSeqAsArray(stringSeq)
    }

    def writeSeqAsArray(stringSeq: Seq[_]): JsonWriter = {
      jsonWriter.beginArray()
      stringSeq.foreach(value => writePrimitiveValue(value))
      jsonWriter.endArray()
    }

    def writeMap(key: String, map: Map[_, _]): Unit = {
      jsonWriter.name(key)
      writeMapAsObject(map)
    }

    def writeMapAsObject(map: Map[_, _]): JsonWriter = {
      jsonWriter.beginObject()
      map.foreach(keyValue => {
        // Keys are written with toString, so Map(1 -> "a") becomes {"1":"a"}.
        jsonWriter.name(keyValue._1.toString)
        writePrimitiveValue(keyValue._2)
      })
      jsonWriter.endObject()
    }
  }

  implicit class SeqApi(seq: Seq[_]) {

    /**
     * Seq("a", 2) renders as ["a",2]. The writer is flushed and closed before the buffer is read,
     * so the text is complete.
     */
    def asJsonString: String = {
      val stringWriter = new StringWriter()
      val jsonWriter = new JsonWriter(stringWriter)
      jsonWriter.writeSeqAsArray(seq)
      jsonWriter.flush()
      jsonWriter.close()
      stringWriter.toString
    }
  }

  implicit class MapApi(map: Map[_, _]) {

    def asJsonString: String = {
      val stringWriter = new StringWriter()
      val jsonWriter = new JsonWriter(stringWriter)
      jsonWriter.writeMapAsObject(map)
      jsonWriter.flush()
      jsonWriter.close()
      stringWriter.toString
    }
  }

  implicit class ResultSetApi(resultSet: ResultSet) {
    def getStringSeq(key: String): Seq[String] = {
      val jsonString: String = resultSet.getString(key)
      // A SQL NULL column gives null, while an empty string gives an empty Seq. Each element is
      // read with getAsString.
      if (jsonString == null) null
      else if (jsonString.isEmpty) Seq.empty
      else new JsonParser()
        .parse(jsonString)
        .getAsJsonArray
        .asScala.map(_.getAsString).toSeq
    }

    def getStringMap(key: String): Map[String, String] = {
      val jsonString: String = resultSet.getString(key)
      // NULL and empty text both give an empty map. Values are read with getAsString rather than
      // kept as JSON text.
      if (jsonString == null || jsonString.isEmpty) Map.empty[String, String]
      else new JsonParser()
        .parse(jsonString)
        .getAsJsonObject
        .entrySet()
        .asScala
        .map(entry => entry.getKey -> entry.getValue.getAsString)
        .toMap
    }

    @throws[SQLException]
    def hasColumn(columnName: String): Boolean = {
      val rsmd = resultSet.getMetaData
      val columns = rsmd.getColumnCount
      (1 to columns).map(i => rsmd.getColumnName(i).toLowerCase).contains(columnName.toLowerCase)
    }

    def getBigIntSeq(key: String): Seq[BigInt] = {

      val jsonString: String = resultSet.getString(key)
      // Unlike getStringSeq, a NULL column gives an empty Seq rather than null.
      if (jsonString == null || jsonString.isEmpty) Seq.empty
      else new JsonParser()
        .parse(jsonString).getAsJsonArray
        .asScala
        .map(jsonElement => BigInt(jsonElement.getAsBigInteger)).toSeq
    }
  }

}
