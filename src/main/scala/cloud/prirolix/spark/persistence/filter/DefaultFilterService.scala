/*
 * Converts persisted filters into `Filter` objects for the current WS operation, caches them on
 * the current principal and serves typed lookups. The cache is a `TrieMap` stored as a principal
 * property under a key from `LauncherBasePrincipalHelper`, so later calls by the same principal
 * reuse it. Lookups by id go through that cache and add misses to it. Lookups by name skip it and
 * build a new `Filter` each time. Both kinds of lookup finish in `getAsInternal`, which chooses
 * whether a string-template filter is resolved.
 */
package cloud.prirolix.spark.persistence.filter

import scala.collection.concurrent.{Map, TrieMap}
import scala.reflect.runtime.universe.{TypeTag, typeOf}

import com.tellario.core.model.identity.BasePrincipal
import com.google.inject.Inject

import cloud.prirolix.scala.logging.SparkAlphaLazyLogging
import cloud.prirolix.spark.StringTemplateBasedFilter
import cloud.prirolix.spark.filter.core.Filter
import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper

class DefaultFilterService @Inject()
(
  filterPersistedService: FilterPersistedService
) extends FilterService with SparkAlphaLazyLogging
{

  /**
   * Returns the map already stored on the principal. If there is none, it builds the map from the
   * repository's filters.
   */
  override def initAndGetForCurrentWSOperation(): Map[BigInt, Filter] = {
    val currentPrincipal = BasePrincipal.getCurrent
    val currentFiltersKey = LauncherBasePrincipalHelper.getCurrentWsFiltersKey

    if (currentPrincipal.hasProperty(currentFiltersKey)) {
       currentPrincipal.getProperty(currentFiltersKey).asInstanceOf[Map[BigInt, Filter]]
    } else {

      val persistedFilters: scala.collection.immutable.Map[BigInt, cloud.prirolix.spark.filter.persisted.FilterPersisted] = filterPersistedService.initAndGetForCurrentWSOperation()

      val filters = new TrieMap[BigInt, Filter]()

      // The still-empty map is put on the principal before it is filled, so the property already
      // holds this map while conversions and `fixChildren` run.
      currentPrincipal.setProperty(currentFiltersKey, filters)

      val updatedFilters: Iterable[Filter] = persistedFilters
        .map { case (persistedFilterId, persistedFilter) =>
          filters.getOrElseUpdate(persistedFilterId, persistedFilter.ToFilter())
        }

      // Child links are fixed only after every persisted filter has been converted and stored in
      // the map.
      updatedFilters.foreach(_.fixChildren())

      filters
    }
  }

  override def getAs[T <: Filter : TypeTag](name: String): T = getAsInternal(getByName(name).ToFilter())

  override def getAs[T <: Filter : TypeTag](id: BigInt): T = {
    // The repository is queried only on a cache miss, because the second argument of
    // `getOrElseUpdate` is by-name. A missing id throws `RuntimeException`, and a found filter is
    // cached under its id.
    getAsInternal(initAndGetForCurrentWSOperation().getOrElseUpdate(id, filterPersistedService.get(id).getOrElse(throw new RuntimeException(s"Filter with id $id not found in the repository")).ToFilter()))
  }

  def getAsInternal[T <: Filter : TypeTag](filter: Filter): T = {

    val requestedType = typeOf[T]

    val filterWithMatchedReturnType = {

      // For example, `getAs[Filter]` returns the filter unresolved, and a request for a
      // `StringTemplateBasedFilter` subtype returns it unchanged. Any other `T` gets `Resolve()`
      // if the filter is template-based, and the filter itself otherwise.
      if(requestedType =:= typeOf[Filter]) {
        logger.debug(s"The template with Id ${filter.Id} and name ${filter.Name} was not resolved")
        //Give back the similar object but don't cast the "this" object
        filter
      }else if(requestedType <:< typeOf[StringTemplateBasedFilter[_]])
        filter
      else {
        filter match {
          case f: StringTemplateBasedFilter[_] => f.Resolve()
          //In case a persisted object will return a filter even if it is not string template based
          case _ => filter
        }
      }

    }

    // Because of erasure this cast is unchecked, so a wrong `T` shows up as a `ClassCastException`
    // only where the caller uses the result.
    filterWithMatchedReturnType.asInstanceOf[T]

  }

  private def getByName(name: String) = {
    filterPersistedService.getByName(name).getOrElse(throw new RuntimeException(s"Filter with name $name not found in the repository"))
  }

}
