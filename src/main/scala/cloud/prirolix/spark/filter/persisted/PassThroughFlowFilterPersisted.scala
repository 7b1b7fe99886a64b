package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.filter.core.{Flow, PassThroughFlowFilter}
import cloud.prirolix.spark.persistence.filter.CurrentFilterService

/**
 * Parent flows are kept as ids only, and the base class gets the type tag "PassThroughFlowFilter".
 * When Props is not given, it defaults to x and y both "0".
 */
case class PassThroughFlowFilterPersisted(override val Id :BigInt,
                                          override val Name :String,
                                          override val Parents :Seq[BigInt],
                                          override val Props :Map[String,String] = Map("x"->"0","y"->"0"))
  extends FilterPersisted(Id,Name,"PassThroughFlowFilter",Parents,Props) {

  def this(actionFlowFilter:PassThroughFlowFilter)
  {
    // No Props are passed here, so a filter built from the runtime object always starts with the
    // default x/y map.
    this(Id=actionFlowFilter.Id,Name=actionFlowFilter.Name
      ,Parents = actionFlowFilter.parentFlows.map(flow=>flow.Id))
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  ///do not change - always use this constructor to make sure Props are handled correctly.
  ////////////////////////////////////////////////////////////////////////////////////////////
  def this(reader:FilterPersistedReader)
  {
    this(Id=reader.readAsBigInt("Id"),
      Name=reader.readAsString("Name"),
      Parents = reader.readAsBigIntSeq("Parents"),
      //Attention - Props should always use readAsOptionalMap method of reader
      Props = reader.readAsOptionalMap("Props"))
  }

  ///////////////////////////////////////////////////////////////
  ///use this method to de-serialize from Persisted back to Filter
  ///////////////////////////////////////////////////////////////
  def ToFilter() :PassThroughFlowFilter =
    // Each parent id is looked up through CurrentFilterService, keeping the order of Parents.
    // Every parent flow must be resolvable there before this is called.
    new PassThroughFlowFilter(Id, Name, Parents.map(flowId=>CurrentFilterService.getAs[Flow](flowId)) )

  ///////////////////////////////////////////////////////////////
  ///parent nodes are the parent ids.
  ///////////////////////////////////////////////////////////////
  override def ParentNodes :Seq[BigInt] = Parents

}
