/*
 * Holds the storable form of a Spark write filter, tagged with type "SparkWrite". It converts in
 * both directions: one auxiliary constructor captures a live filter and another reads the fields
 * from a FilterPersistedReader. ToFilter rebuilds the live filter by resolving its parent and its
 * connection settings through the current services.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.persistence.connection.CurrentConnectionService
import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import cloud.prirolix.spark.{TransformFilter, filter}

case class SparkSourceWriteFilterPersisted(
    override val Id: BigInt,
    override val Name: String,
    override val Parents: Seq[BigInt],
    val Options: Map[String, String],
    val DataConnectionKey: String,
    val PartitionColumns: Seq[String],
    override val Props: Map[String, String] = Map("x" -> "0", "y" -> "0")
) extends FilterPersisted(
      Id,
      Name,
      "SparkWrite",
      Parents,
      Props
    ) {

  /**
   * Keeps only the parent filter's Id, as a one-element Parents list, and takes no connection key
   * from the live filter.
   */
  def this(sparkSourceWriteFilter: filter.SparkSourceWriteFilter) =
    this(
      sparkSourceWriteFilter.Id,
      sparkSourceWriteFilter.Name,
      Seq(
        sparkSourceWriteFilter.parentFilter.Id
      ),
      sparkSourceWriteFilter.writeOptions,
      "",
      sparkSourceWriteFilter.partitionColumns
    )

  /**
   * Reads each field by its name, and Options and Props go through readAsOptionalMap.
   */
  def this(reader: FilterPersistedReader) =
    this(
      reader.readAsBigInt("Id"),
      reader.readAsString("Name"),
      reader.readAsBigIntSeq("Parents"),
      reader.readAsOptionalMap("Options"),
      reader.readAsString("DataConnectionKey"),
      reader.readAsStringSeq("PartitionColumns"),
      reader.readAsOptionalMap("Props")
    )

  /**
   * Only Parents.head is resolved, so an empty Parents throws. The Spark format and the connection
   * options are both looked up from DataConnectionKey.
   */
  override def ToFilter(): filter.SparkSourceWriteFilter = {
    new filter.SparkSourceWriteFilter(
      Id,
      Name,
      CurrentFilterService.getAs[TransformFilter](Parents.head),
      CurrentConnectionService.getSparkFormat(DataConnectionKey),
      Options,
      CurrentConnectionService.getConnectionOptions(DataConnectionKey),
      PartitionColumns
    )
  }
}
