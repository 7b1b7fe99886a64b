/*
 * Stores a proxy-mapping filter as plain data (id, name, option map and parent ids) under the type
 * tag "ProxyMapping". It can be captured from a live ProxyMappingFilter or read back through a
 * FilterPersistedReader. ToFilter rebuilds the live filter by resolving each parent id through
 * CurrentFilterService.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.filter.ProxyMappingFilter
import cloud.prirolix.spark.filter.core.Flow
import cloud.prirolix.spark.persistence.filter.CurrentFilterService

import scala.reflect.runtime.universe._

case class ProxyMappingFilterPersisted (
                                         override val Id:BigInt,
                                         override val Name:String,
                                         val Options:Map[String,String],
                                         override val  Parents:Seq[BigInt],
                                         override val  Props : Map[String,String] = Map("x" -> "0","y" -> "0")
                                       ) extends FilterPersisted(Id, Name, "ProxyMapping",Parents,Props) {

  /**
   * Only the parent ids are kept, not the parent objects, and Props is not copied, so it takes the
   * default x and y of "0".
   */
  def this(proxyMappingFilter:ProxyMappingFilter){
    this(
      proxyMappingFilter.Id,
      proxyMappingFilter.Name,
      proxyMappingFilter.proxyOptions,
      proxyMappingFilter.parentFlows.map(_.Id)
    )
  }

  def this(reader:FilterPersistedReader){
    this(reader.readAsBigInt("Id"),
      reader.readAsString("Name"),
      reader.readAsOptionalMap("Options"),
      reader.readAsBigIntSeq("Parents"),
      reader.readAsOptionalMap("Props")
    )
  }
  override def ParentNodes: Seq[BigInt] = Parents
  override def ToFilter(): ProxyMappingFilter = {
    new ProxyMappingFilter(
      Id,
      Name,
      Options,
      Parents.map((flowId: BigInt) =>  CurrentFilterService.getAs[Flow](flowId))
    )
  }


}
