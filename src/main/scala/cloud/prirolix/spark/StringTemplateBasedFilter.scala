/*
 * Mixin whose default Resolve throws NotImplementedError unless overridden.
 */
package cloud.prirolix.spark

import cloud.prirolix.spark.filter.core.Filter

trait StringTemplateBasedFilter[T <: Filter] {
  def Resolve(): T ={
    throw new NotImplementedError("")
  }
}
