/*
 * Keeps a join filter in a storable form and converts it back: one constructor flattens a live
 * JoinFilter into ids and settings, another rebuilds the fields from a reader by key, and ToFilter
 * resolves the two source ids back into filters through CurrentFilterService.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.TransformFilter
import cloud.prirolix.spark.filter.JoinFilter
import cloud.prirolix.spark.persistence.filter.CurrentFilterService

case class JoinFilterPersisted(override val Id: BigInt, override val Name: String, override val Type: String, override val Parents: Seq[BigInt],
                               val JoinType: String = "inner", val PrimaryPrefix: String = "", val SecondaryPrefix: String = "",
                               val JoinColumns: Map[String, String], val PrimarySource: BigInt, val SecondarySource: BigInt,
                               override val Props: Map[String, String] = Map("x" -> "0", "y" -> "0"))
  extends FilterPersisted(Id, Name, Type, Parents, Props) {

  /**
   * Parents holds the primary source id first, then the secondary, and Props stays at its default.
   */
  def this(joinFilter: JoinFilter) = {
    this(joinFilter.Id, joinFilter.Name, "Join", Seq(joinFilter.primarySource.Id, joinFilter.secondarySource.Id),
      joinFilter.joinType, joinFilter.primaryPrefix, joinFilter.secondaryPrefix, joinFilter.joinColumns, joinFilter.primarySource.Id, joinFilter.secondarySource.Id)
  }

  def this(reader: FilterPersistedReader) = {
    // Type is always set to "Join" here, not read from storage.
    this(reader.readAsBigInt("Id"), reader.readAsString("Name"), "Join", reader.readAsBigIntSeq("Parents"),
      reader.readAsString("JoinType"), reader.readAsString("PrimaryPrefix"), reader.readAsString("SecondaryPrefix"), reader.readAsOptionalMap("JoinColumns"),
      reader.readAsBigInt("PrimarySource"), reader.readAsBigInt("SecondarySource"), reader.readAsOptionalMap("Props"))
  }

  /**
   * Both source ids are looked up in CurrentFilterService, so those filters must be present there
   * before this is called.
   */
  override def ToFilter(): JoinFilter = {
    new JoinFilter(Id, Name, JoinType, PrimaryPrefix, SecondaryPrefix, JoinColumns,
      CurrentFilterService.getAs[TransformFilter](PrimarySource), CurrentFilterService.getAs[TransformFilter](SecondarySource))
  }
}
