/*
 * Declares typed filter lookup by name or id, and the per-operation concurrent map of `Filter`
 * objects keyed by id.
 */
package cloud.prirolix.spark.persistence.filter

import scala.collection.concurrent.Map
import scala.reflect.runtime.universe.TypeTag

import cloud.prirolix.spark.filter.core.Filter

trait FilterService {
  def getAs[T <: Filter : TypeTag](name: String): T

  def getAs[T <: Filter : TypeTag](id: BigInt): T

  def initAndGetForCurrentWSOperation(): Map[BigInt, Filter]
}
