/*
 * Converts a MultipleActionFlowFilter to and from a record that holds only ids, SQL text, an
 * iteration key and props. A record is built either from a FilterPersistedReader or from a live
 * filter. ToFilter rebuilds the live filter by looking up each stored id through
 * CurrentFilterService, so every referenced action and parent flow must be registered there before
 * it is called.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.filter.core._
import cloud.prirolix.spark.persistence.filter.CurrentFilterService

case class MultipleActionFlowFilterPersisted(override val Id: BigInt,
                                           override val Name: String,
                                           override val Parents: Seq[BigInt],
                                           val ContainedActions: Seq[BigInt],
                                           val Sql: String = "",
                                           val IterationConfigKey: String = "",
                                           override val Props: Map[String, String] = Map("x" -> "0", "y" -> "0"))
 extends FilterPersisted(Id, Name, "ActionFlow", Parents, Props) {

  def this(reader : FilterPersistedReader) =
    this (reader.readAsBigInt("Id"),
      reader.readAsString("Name"),
      reader.readAsBigIntSeq("Parents"),
      reader.readAsBigIntSeq("ContainedActions"),
      reader.readAsString("Sql"),
      reader.readAsString("IterationConfigKey"),
      reader.readAsOptionalMap("Props"))

  /**
   * Props is not passed here, so the record takes the default x and y of "0".
   */
  def this(actionFlowFilter: MultipleActionFlowFilter) =
    this(actionFlowFilter.Id,
      actionFlowFilter.Name,
      actionFlowFilter.parentFlows.map(_.Id),
      actionFlowFilter.containedActions.map(_.Id),
      actionFlowFilter.inspectionSQL,
      actionFlowFilter.iterationConfigKey)

  /**
   * Ids are resolved in their stored order, and Props is not passed to the rebuilt filter.
   */
  def ToFilter() =
    new MultipleActionFlowFilter(Id, Name,
      ContainedActions.map(ca => CurrentFilterService.getAs[ActionFilterBase](ca)),
      Parents.map(flowId => CurrentFilterService.getAs[Flow](flowId)),
      Sql,
      IterationConfigKey)

  /**
   * Seq union keeps duplicates, so Parents Seq(1) and ContainedActions Seq(1, 2) give Seq(1, 1,
   * 2).
   */
  override def ParentNodes = Parents.union(ContainedActions)
}
