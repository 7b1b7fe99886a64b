/*
 * Converts a jar-action filter between its stored record and the live JarActionFlowFilter. The
 * stored form keeps parent flows only as Id values. ToFilter turns each Id back into a Flow
 * through CurrentFilterService, so those parents must be available there before it is called.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.filter._
import cloud.prirolix.spark.filter.core.Flow
import cloud.prirolix.spark.persistence.filter.CurrentFilterService

/**
 * When Props is not given, it defaults to x and y both "0".
 */
case class JarActionFlowFilterPersisted(override val Id: BigInt,
                                        override val Name: String,
                                        override val Type: String,
                                        override val Parents: Seq[BigInt],
                                        Arguments: String,
                                        ClassName: String,
                                        MethodName: String,
                                        override val Props: Map[String, String] = Map("x" -> "0","y" -> "0")                        ) extends FilterPersisted(Id, Name, Type, Parents, Props) {

  /**
   * Type is always set to "JarActionFlowFilter", whatever the reader holds.
   */
  def this(reader: FilterPersistedReader) {
    this(
      reader.readAsBigInt("Id"),
      reader.readAsString("Name"),
      "JarActionFlowFilter",
      reader.readAsBigIntSeq("Parents"),
      reader.readAsString("Arguments"),
      reader.readAsString("ClassName"),
      reader.readAsString("MethodName"),
      reader.readAsOptionalMap("Props")
    )
  }

  /**
   * Props is not passed here, so it always takes the default of x and y at "0".
   */
  def this(jarActionFlowFilter: JarActionFlowFilter) {
    this(
      jarActionFlowFilter.Id,
      jarActionFlowFilter.Name,
      "JarActionFlowFilter",
      jarActionFlowFilter.parentFlows.map(flow => flow.Id),
      jarActionFlowFilter.Arguments,
      jarActionFlowFilter.ClassName,
      jarActionFlowFilter.Method
    )
  }

  override def ParentNodes: Seq[BigInt] = Parents

  /**
   * Props is not carried into the live filter.
   */
  def ToFilter(): JarActionFlowFilter = {
    new JarActionFlowFilter(
      Id,
      Name,
      Parents.map(flowId => CurrentFilterService.getAs[Flow](flowId)),
      Arguments,
      ClassName,
      MethodName
    )
  }

}
