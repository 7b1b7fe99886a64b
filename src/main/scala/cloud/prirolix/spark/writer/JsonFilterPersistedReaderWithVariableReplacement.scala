/*
 * Wraps JsonFilterPersistedReader. After a string, a string sequence or a map is read, it is
 * passed through JsonPathResolver.resolveJsonPaths. BigInt, Int and BigInt sequence reads are
 * forwarded unchanged. Resolution runs on the inner reader's result, so defaults such as "" for a
 * missing string are resolved too.
 */
package cloud.prirolix.spark.writer

import cloud.prirolix.spark.filter.persisted.FilterPersistedReader
import cloud.prirolix.spark.launcher.config.JsonPathResolver
import com.google.gson._

import scala.collection.JavaConverters.{asScalaBufferConverter, mapAsJavaMapConverter, mapAsScalaMapConverter, seqAsJavaListConverter}

class JsonFilterPersistedReaderWithVariableReplacement(val jsonObject: JsonObject, val variableReplacer: JsonPathResolver) extends FilterPersistedReader {

  private val internalReader = new JsonFilterPersistedReader(jsonObject)

  override def readAsString(key: String): String = {
    variableReplacer.resolveJsonPaths(internalReader.readAsString(key))
  }

  override def readAsBigInt(key: String): BigInt = internalReader.readAsBigInt(key)

  override def readAsInt(key: String): Int = internalReader.readAsInt(key)

  override def readAsStringSeq(key: String): Seq[String] = {
    val stringSeq = internalReader.readAsStringSeq(key)
    // The resolver takes a Java list, so the sequence is converted there and back.
    variableReplacer.resolveJsonPaths(stringSeq.asJava).asScala
  }

  override def readAsBigIntSeq(key: String): Seq[BigInt] = internalReader.readAsBigIntSeq(key)

  /* Obtain a Map value */
  override def readAsMap(key: String): Map[String, String] =
    variableReplacer.resolveJsonPaths(internalReader.readAsMap(key).asJava).asScala.toMap

  /* Obtain an Option Map value */
  override def readAsOptionalMap(key: String): Map[String, String] =
    // A missing key becomes an empty map before resolution, whereas readAsMap expects the key to
    // exist.
    variableReplacer.resolveJsonPaths(internalReader.readAsOptionalMap(key).asJava).asScala.toMap
}
