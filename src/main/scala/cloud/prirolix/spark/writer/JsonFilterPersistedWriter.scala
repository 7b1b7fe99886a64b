/*
 * Writes each persisted filter field as a named member on a Gson JsonWriter, so the caller must
 * already have opened an enclosing JSON object. Sequences and maps are written as arrays and
 * objects through JsonHelpers.
 */
package cloud.prirolix.spark.writer

import cloud.prirolix.spark.filter.persisted.{FilterPersisted, FilterPersistedWriter}
import com.google.gson.stream._

class JsonFilterPersistedWriter(val jsonWriter: JsonWriter, override val CurrentFilterPersisted: FilterPersisted) extends FilterPersistedWriter(CurrentFilterPersisted) {

  import JsonHelpers._

  override def write(key: String, string: String): Unit = {
    jsonWriter.name(key)
    jsonWriter.value(string)
  }

  override def write(key: String, int: Int): Unit = {
    jsonWriter.name(key)
    jsonWriter.value(int)
  }

  override def write(key: String, bigInt: BigInt): Unit = {
    jsonWriter.name(key)
    // Scala BigInt extends java.lang.Number, so this uses JsonWriter's Number overload.
    jsonWriter.value(bigInt)
  }

  override def write(key: String, stringSeq: Seq[_]): Unit = jsonWriter.writeSeq(key, stringSeq)

  override def write(key: String, map: Map[_, _]): Unit = jsonWriter.writeMap(key, map)

}
