package cloud.prirolix.spark.writer

import java.io.{InputStream, InputStreamReader}
import java.nio.charset.StandardCharsets

import cloud.prirolix.spark.filter.persisted.FilterPersisted
import cloud.prirolix.spark.launcher.config.JsonPathResolver
import com.google.gson.JsonParser
import com.google.gson.stream.{JsonReader, JsonToken}

/**
 * Reads a JSON array of filters, as written by PersistedFilterCollection.WriteTo, one element at a
 * time. The "Type" of each element picks its persisted class; with a resolver, string, string list
 * and map values have their JSON paths resolved. The stream is closed once the array end is read.
 */
class PersistedFilterCollectionOverJsonInputStream(inputStream: InputStream, jsonPathResolver: JsonPathResolver)
  extends Iterator[FilterPersisted] with AutoCloseable {

  def this(inputStream: InputStream) = this(inputStream, null)

  private val jsonReader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
  private var started = false
  private var closed = false

  override def hasNext: Boolean = {
    if (closed) return false
    if (!started) {
      jsonReader.beginArray()
      started = true
    }
    if (jsonReader.peek() == JsonToken.END_ARRAY) {
      jsonReader.endArray()
      close()
      false
    } else true
  }

  override def next(): FilterPersisted = {
    if (!hasNext) throw new NoSuchElementException("No more filters in the JSON array")
    val jsonObject = JsonParser.parseReader(jsonReader).getAsJsonObject
    val reader =
      if (jsonPathResolver == null) new JsonFilterPersistedReader(jsonObject)
      else new JsonFilterPersistedReaderWithVariableReplacement(jsonObject, jsonPathResolver)
    FilterPersistedReflectionUtils.creators(jsonObject.get("Type").getAsString)(reader)
  }

  override def close(): Unit = {
    closed = true
    jsonReader.close()
  }
}
