package cloud.prirolix.spark.filter.core

import cloud.prirolix.spark.TransformFilter

/**
 * Specialization of [[ActionFilterBase]] which can have parent filters.
 * @param id The filter id.
 * @param name The filter name.
 * @param parentFilters The filter from which the input would be used.
 */
abstract class ActionFilter(id: BigInt,
                            name: String,
                            parentFilters: Seq[TransformFilter]) extends ActionFilterBase(id, name) {

  /**
   * Replaces the empty Parents of ActionFilterBase.
   */
  override val Parents: Seq[TransformFilter] = parentFilters

  /**
   * Upstream failures also surface on this action, after its own errors.
   */
  override def filterErrors: Seq[FilterError] = super.filterErrors ++ parentFilters.flatMap(_.filterErrors)
}
