/*
 * Runs a flow node once its parent flows have settled, then can trigger its child flows one after
 * another or on separate threads. The run state is kept in an AtomicReference. A check-and-set
 * under the node's monitor stops two threads from both starting the same node. Subclasses supply
 * executeInternal; its failures are recorded as errors, not rethrown. The outcome then depends on
 * isErrored, which also counts the errors of child flows. Child flows come from Children, so
 * fixChildren must have run before execute.
 */
package cloud.prirolix.spark.filter.core

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import cloud.prirolix.spark.SparkSessionWrapper
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager
import com.tellario.core.model.{ErrorCodeConstants, ErrorCodes}
import com.tellario.spark.model.exec.{FilterProgressStatus, JobState}
import com.tellario.util.ExceptionUtil

import scala.collection.JavaConverters._

abstract class FlowFilter(id: BigInt, name: String, parentFlows: Seq[Flow]) extends Filter(id, name) with Flow {

  def executeInternal(): Unit

  /**
   * Narrowed to Flow so that execute can read each parent's run state.
   */
  override val Parents: Seq[Flow] = parentFlows

  /**
   * Null means the flow has never been launched; the parent check counts null as not blocking.
   */
  private val _executionStatus: AtomicReference[JobState] = new AtomicReference[JobState](null)

  override def executionStatus: AtomicReference[JobState] = this.synchronized {
    _executionStatus
  }

  /**
   * Recursive, so a node's errors include those of all descendant flows, and a failure below makes
   * this node's isErrored true.
   */
  override def filterErrors: Seq[FilterError] = super.filterErrors ++ childFlows.flatMap(childFlow => childFlow.filterErrors)

  override def execute(isExecuteChildFlows: Boolean = true): Unit = {

    // Runs only if no parent has a non-null, non-final state. For example, a parent that is
    // RUNNING makes this call return without doing anything; that parent later triggers this flow
    // again from its executeNextFlows.
    val shouldExecute = this.synchronized {
      //execute if all parents are not in running / yet to start state
      if (!parentFlows.exists(parentFlow => {
        val parentExecutionStatus = parentFlow.executionStatus.get()
        parentExecutionStatus != null && !parentExecutionStatus.isFinal
      })) { //check If I am not running already - may be some other thread started me
        // A flow marked LAUNCHED by its parent passes this check; one that is already RUNNING is
        // left to the thread that started it.
        if (executionStatus.get() != JobState.RUNNING) {
          executionStatus.set(JobState.RUNNING)
          true
        } else
          false
      } else
        false
    }

    // A skipped call sends no progress message and leaves the state unchanged.
    if (!shouldExecute) return

    logProgress(FilterProgressStatus.FLOW_EXECUTION_STARTED)
    try {
      executeInternal()

    } catch {
      // Catches every Throwable and records it, so control always reaches the state update below.
      case t: Throwable =>
        logError(FilterProgressStatus.FLOW_EXECUTION_FAILED, t, s"Filter with id $Id failed")
    }

    //after execute()

    if (!isErrored) {

      // Reached only when neither this node nor any descendant flow has errors; child flows run
      // only on this path.
      executionStatus.set(JobState.FINISHED) //TODO: handle the case for cancelled
      logProgress(FilterProgressStatus.FLOW_EXECUTION_COMPLETED)

      if (isExecuteChildFlows) {
        executeNextFlows()
      }

    } else {
      // On failure, child flows are not started.
      executionStatus.set(JobState.FAILED)

      // If own errors are empty while isErrored is true, the errors came from descendant flows
      // through filterErrors, so a generic unknown-error exception is logged instead.
      errors.headOption match {
        case Some(headError) => logError(FilterProgressStatus.FLOW_EXECUTION_FAILED, headError.exception, headError.errorMessage)
        case None =>
          val unknownException = ErrorCodes.prepareException(ErrorCodeConstants.UNKNOWN_ERROR_CODE)
          logError(FilterProgressStatus.FLOW_EXECUTION_FAILED, unknownException, ExceptionUtil.getExceptionReadableMessage(unknownException))
      }
    }
  }

  private def executeNextFlows(): Unit = {
    val childFlows = this.childFlows
    if (childFlows == null || childFlows.isEmpty)
      return

    // All children are marked LAUNCHED before any of them starts, but a child already RUNNING
    // keeps that state.
    childFlows.foreach { childFlow =>
      childFlow.synchronized {
        if (childFlow.executionStatus.get() != JobState.RUNNING)
          childFlow.executionStatus.set(JobState.LAUNCHED)
      }
    }

    if (SparkCoreConfigurationManager.isParallelFlowsAllowed) {
      executeNextFlowsInParallel(childFlows)
    } else {
      // In serial mode, each child runs on this thread while holding the child's monitor. execute
      // locks that same monitor again, which is allowed because Scala locks are reentrant.
      childFlows.foreach { child =>
        child.synchronized {
          //Note: making sure that only one flow's execution is started
          //by one filter at a time
          executeFlow(child)
        }
      }
    }
  }

  private def executeNextFlowsInParallel(childFlows: Seq[Flow]) : Unit = {
    // Taken on the calling thread and handed to every child thread, so each child runs with this
    // thread's captured thread-local values.
    val threadLocals = SparkSessionWrapper.threadLocalsForChildThreadOperation

    //start threads for next flows one by one
    val childThreads = childFlows.map { childFlow =>
      val uncaughtExceptionHandler = threadUncaughtExceptionHandler(childFlow)

      val childThread = new Thread(() => {
        SparkSessionWrapper.executeChildThreadOperation((fw: Flow) => executeFlow(fw),
          childFlow, threadLocals)
      })

      //assign exception handler to capture exceptions in parallel execution
      childThread.setUncaughtExceptionHandler(uncaughtExceptionHandler)
      // Every thread is started before any join, so the children run at the same time, and this
      // method returns only after all of them end.
      childThread.start()
      childThread
    }

    childThreads.foreach(childThread => childThread.join())
  }

  /**
   * Records an escaped exception on the child flow itself, so it then shows up in this node's
   * filterErrors.
   */
  private def threadUncaughtExceptionHandler(flow : Flow) : Thread.UncaughtExceptionHandler = {
    new Thread.UncaughtExceptionHandler {
      override def uncaughtException(th: Thread, ex: Throwable): Unit = {
        flow.logError(FilterProgressStatus.FLOW_EXECUTION_FAILED,
          ex, s"Exception while running flow with id in uncaught exception handler ${flow.Id}")
      }
    }
  }

  /**
   * Children can include filters that are not flows; only Flow instances are executed.
   */
  private def childFlows : Seq[Flow] = {
    Children
      .filter(_.isInstanceOf[Flow])
      .map(child => child.asInstanceOf[Flow])
  }

  private def handleExceptions(exceptionsWhileRunningFlows: ConcurrentHashMap[BigInt, Throwable]): Unit = {
    if (exceptionsWhileRunningFlows.size() > 0) {
      val exceptionsWhileRunningFlowsAsScala = exceptionsWhileRunningFlows.asScala

      //If this is single, throw it as it is
      if (exceptionsWhileRunningFlowsAsScala.size == 1) {
        throw new RuntimeException(exceptionsWhileRunningFlowsAsScala.head._2)
      }

      //process exception strings for multiple exceptions and throw
      val exceptionStringForMultipleExceptions = exceptionsWhileRunningFlowsAsScala
        .map(ewrf => s"Exception while running flow with id ${ewrf._1}"
          + " \n "
          + ExceptionUtil.getStackTraceAsString(ewrf._2)).mkString("||")

      throw new RuntimeException(exceptionStringForMultipleExceptions)
    }
  }

  private def executeFlow(flowToExecute: Flow): Unit = {
    flowToExecute.execute()
  }

}
