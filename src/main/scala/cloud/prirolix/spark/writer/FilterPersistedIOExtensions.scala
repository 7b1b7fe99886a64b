/*
 * Serializes FilterPersisted values to JSON with Gson's JsonWriter and reads them back from an
 * InputStream. Writing an iterator produces one JSON array, and each filter adds its own fields to
 * an object opened for it. Reading wraps the stream in
 * PersistedFilterCollectionOverJsonInputStream.
 */
package cloud.prirolix.spark.writer

import java.io.{ InputStream, OutputStream, OutputStreamWriter }
import com.google.gson.stream.JsonWriter
import com.google.gson.Gson
import cloud.prirolix.spark.filter.persisted.FilterPersisted

object FilterPersistedIOExtensions {
  implicit class PersistedFilterApi(private[this] val filterPersisted: FilterPersisted) {
    def WriteTo(jsonWriter: JsonWriter, gson: Gson) = {
      val writer = new JsonFilterPersistedWriter(jsonWriter, filterPersisted)

      // The object braces are written here, so the filter writes only its members.
      jsonWriter.beginObject();
      filterPersisted
        .WriteTo(writer)
      jsonWriter.endObject();
    }
  }

  implicit class FilterPersistedIteratorApi(private[this] val persistedFilters: Iterator[FilterPersisted]) {
    implicit def WriteTo(out: OutputStream) = {
      val gson = new Gson()
      val jsonWriter = new JsonWriter(new OutputStreamWriter(out))
      jsonWriter.beginArray()
      persistedFilters.foreach(pf => pf.WriteTo(jsonWriter, gson))
      jsonWriter.endArray()
      jsonWriter.flush()
      // Closing the JsonWriter also closes the wrapped writer and so the caller's stream.
      jsonWriter.close()
    }
  }

  implicit class PersistedFilterCollectInApi(private[this] val in: InputStream) {
    implicit def ToPersistedFilters(in: InputStream): Iterator[FilterPersisted] = new PersistedFilterCollectionOverJsonInputStream(in)
  }

}
