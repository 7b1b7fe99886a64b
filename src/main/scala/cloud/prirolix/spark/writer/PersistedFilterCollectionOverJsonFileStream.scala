package cloud.prirolix.spark.writer

import java.io.{File, FileInputStream}

/**
 * The filters of a JSON array stored in a file.
 */
class PersistedFilterCollectionOverJsonFileStream(inputFile: File)
  extends PersistedFilterCollectionOverJsonInputStream(new FileInputStream(inputFile))
