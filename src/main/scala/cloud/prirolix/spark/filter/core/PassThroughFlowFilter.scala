/*
 * A flow filter that reports its parent flows as parent nodes and runs nothing when executed.
 */
package cloud.prirolix.spark.filter.core

class PassThroughFlowFilter
(
  id:BigInt,
  name:String,
  private[spark] val parentFlows:Seq[Flow]
)
  extends FlowFilter(id,name,parentFlows) {

  override def ParentNodes: Seq[Flow] = this.Parents

  override def executeInternal(): Unit = {}
}
