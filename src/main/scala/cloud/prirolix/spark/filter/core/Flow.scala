/*
 * Marks a filter that runs as a step, with shared run state and an execute entry point.
 */
package cloud.prirolix.spark.filter.core

import java.util.concurrent.atomic.AtomicReference

import com.tellario.spark.model.exec.JobState

trait Flow extends Filter {

  def executionStatus: AtomicReference[JobState]

  def execute(isExecuteChildFlows: Boolean = true): Unit

}
