package cloud.prirolix.spark.filter.core

import com.tellario.spark.model.exec.FilterProgressStatus

/**
 * Common functionality for all the actions. Implementations _must_ override [[executeActionInternal]] to provide
 * custom logic, which is then invoked via [[executeAction]].
 *
 * @param id The filter id.
 * @param name The filter name.
 */
abstract class ActionFilterBase(id: BigInt, name: String) extends Filter(id, name) with Action {

  override val Parents: Seq[Filter] = Seq.empty

  def executeAction(): Unit = {
    logProgress(FilterProgressStatus.WRITE_STARTED)

    try {
      executeActionInternal()
      // A recorded error, such as a skipped write after an errored parent, suppresses
      // WRITE_COMPLETED.
      if (!isErrored) {
        logProgress(FilterProgressStatus.WRITE_COMPLETED)
      }
    } catch {
      // Every Throwable, fatal ones included, is logged as WRITE_FAILED and not rethrown, so
      // callers never see the exception.
      case f: Throwable => logError(FilterProgressStatus.WRITE_FAILED, f, s"Filter with id $Id failed")
    }
  }
}
