/*
 * Declares lookup of persisted filters by id or name, plus loading a per-operation map of them
 * keyed by id.
 */
package cloud.prirolix.spark.persistence.filter

import cloud.prirolix.spark.filter.persisted.FilterPersisted

trait FilterPersistedService {
  def getAsPersistedFilter[T <: FilterPersisted](id: BigInt): T

  def get(id: BigInt): Option[FilterPersisted]

  def getByName(name: String): Option[FilterPersisted]

  def initAndGetForCurrentWSOperation(): Map[BigInt, FilterPersisted]
}
