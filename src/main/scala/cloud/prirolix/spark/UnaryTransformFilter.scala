/*
 * Base for transforms with exactly one parent, exposed both as Parent and as the single-element
 * Parents.
 */
package cloud.prirolix.spark

abstract class UnaryTransformFilter(id: BigInt,
                                    name: String,
                                    parentFilter: TransformFilter) extends TransformFilter(id, name, Seq(parentFilter)) {

  val Parent: TransformFilter = parentFilter
}
