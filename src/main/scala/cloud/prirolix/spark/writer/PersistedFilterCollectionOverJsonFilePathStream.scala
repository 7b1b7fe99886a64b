/*
 * Opens the persisted filter collection from a path string by wrapping the path in a File.
 */
package cloud.prirolix.spark.writer

import java.io._

class PersistedFilterCollectionOverJsonFilePathStream(inputFilePath: String) extends PersistedFilterCollectionOverJsonFileStream(new File(inputFilePath))
