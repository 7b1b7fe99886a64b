package cloud.prirolix.spark.writer

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

import cloud.prirolix.spark.launcher.config.JsonPathResolver

/**
 * The filters of a JSON array held in a string, such as the unsaved filters a message carries
 * (the text PersistedFilterCollection.toJsonString produces).
 */
class PersistedFilterCollectionOverJsonString(filterCollectionJson: String, jsonPathResolver: JsonPathResolver)
  extends PersistedFilterCollectionOverJsonInputStream(
    new ByteArrayInputStream(filterCollectionJson.getBytes(StandardCharsets.UTF_8)), jsonPathResolver)
