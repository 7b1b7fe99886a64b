/*
 * An action filter with exactly one transform parent, passed up as a one-element sequence.
 */
package cloud.prirolix.spark.filter.core

import cloud.prirolix.spark.TransformFilter

abstract class UnaryActionFilter
(
  id:BigInt,
  name:String,
  parentFilter:TransformFilter
)
  extends ActionFilter(id,name,Seq.apply(parentFilter))
