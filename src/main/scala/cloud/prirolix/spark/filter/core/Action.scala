package cloud.prirolix.spark.filter.core

/**
 * Trait for different kind of actions that needs to be performed as apart of the execution DAG.
 */
trait Action {

  /**
   * Runs this action, invoking the custom logic of [[executeActionInternal]].
   */
  def executeAction(): Unit

  /**
   * Any custom logic that this action must execute.
   */
  protected def executeActionInternal(): Unit
}
