package cloud.prirolix.spark.filter.core

import cloud.prirolix.spark.JavaTryWithResourcesHelper
import cloud.prirolix.spark.SparkSessionWrapper
import cloud.prirolix.spark.launcher.config.{SectionalRootConfigProvider, SparkCoreConfigurationManager}
import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import com.tellario.core.model.identity.BasePrincipal
import com.tellario.spark.model.exec.FilterProgressStatus
import com.tellario.util.RandomString
import com.typesafe.config.{ConfigFactory, ConfigList, ConfigObject, ConfigValue}
import org.apache.commons.lang3.StringUtils

import scala.collection.JavaConverters._
import scala.collection.convert.ImplicitConversions._
import scala.util.Try

class MultipleActionFlowFilter
(
  id:BigInt,
  name: String,
  private[spark] val containedActions: Seq[ActionFilterBase],
  private[spark] val parentFlows: Seq[Flow],
  private[spark] val inspectionSQL: String = "",   // boolean SQL check, evaluated by inspectionExecutor
  private[spark] val iterationConfigKey: String = ""
)
  extends FlowFilter (id,name,parentFlows) {

  /**
   * Resolved once, on first use by either filterErrors or executeInternal; each contained action
   * may expand into several, one per iteration config object.
   */
  private lazy val resolvedContainedActions: Seq[ActionFilterBase] = containedActions.flatMap(action => resolveActionIteration(action))

  /**
   * Parents are the unexpanded contained actions, not the per-iteration copies.
   */
  override def ParentNodes: Seq[Filter] = Parents.union(containedActions)

  override def filterErrors:Seq[FilterError] = {
    super.filterErrors ++ resolvedContainedActions.flatMap(_.filterErrors)
  }

  override def executeInternal(): Unit = {
    // parallel flows allowed ?
    // If not - run the actions one after another
    // if yes - start one thread per action
    if (this.resolvedContainedActions != null && inspectionExecutor(inspectionSQL)) if (SparkCoreConfigurationManager.isParallelFlowsAllowed) executeActionsInParallel()
    else this.resolvedContainedActions.foreach((afb: ActionFilterBase) => {
      executionAction(afb)

    })
  }

  private def executeActionsInParallel(): Unit = {
    // Captured on the calling thread before any child starts, so every child runs with the
    // caller's thread-local session state.
    val threadLocals = SparkSessionWrapper.threadLocalsForChildThreadOperation

    // below logic will start all threads in parallel
    val childThreads = this.resolvedContainedActions.map((afb: ActionFilterBase) => {
      // A failure in a child does not reach this thread; it is only logged as WRITE_FAILED, and
      // the join still returns.
      val uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        override def uncaughtException(th: Thread, ex: Throwable): Unit = {
          afb.logError(FilterProgressStatus.WRITE_FAILED, ex,
            "Exception while running action with id in uncaught exception handler " + afb.Id)
        }
      }
      val childThread = new Thread(() => SparkSessionWrapper.executeChildThreadOperation((t:ActionFilterBase) => executionAction(t), afb,threadLocals))
      childThread.setUncaughtExceptionHandler(uncaughtExceptionHandler)
      childThread.start()
      childThread
    })
    // below logic will join the threads (one by one only).
    // We will wait till all threads are complete and then only driver thread will progress.
    for (childThread <- childThreads) {
      // Joining in order still waits for the slowest child before the flow completes.
      childThread.join()
    }
  }

  private def inspectionExecutor(inspectionSQL:String):Boolean = {
    if(StringUtils.isBlank(inspectionSQL)) return true
    var inspectionResult = true
    if(!("" == inspectionSQL)) {
      val resultExpr = spark.sql(inspectionSQL)
      inspectionResult = if(!resultExpr.toLocalIterator().isEmpty) resultExpr.toLocalIterator().next()(0).asInstanceOf[Boolean]
        else false
    }
    inspectionResult
  }

  private def executionAction(a: ActionFilterBase): Unit = {
    a.executeAction()
  }

  /**
   * Expands a contained action into one action per config object found in the list
   * at iterationConfigKey; otherwise the action itself is returned.
   */
  private def resolveActionIteration(containedAction: ActionFilterBase): Seq[ActionFilterBase] = {
    // if an iteration section is present,
    // then for each of the iteration section objects for the named config entry
    // a new action will be formed
    val iterConfigKey: String = iterationConfigKey
    if(StringUtils.isBlank(iterConfigKey))return Seq.apply(containedAction)
    val pipelineConf = SparkCoreConfigurationManager.getPipelineConf
    if(!pipelineConf.hasPath(iterConfigKey)) return Seq.apply(containedAction)
    val configValue = pipelineConf.getValue(iterConfigKey)
    configValue match {
      case cl:ConfigList =>
        // Try guarantees completeSubResolution runs even if resolution throws; the following get
        // then rethrows.
        CurrentFilterService.initSubResolution()
        val resolvedActions = Try {
          resolveAction(configValue, containedAction)
        }
        CurrentFilterService.completeSubResolution()
        resolvedActions.get
      // A scalar or object at the key leaves the action unexpanded.
      case _ => Seq.apply(containedAction)
    }
  }

  private def resolveAction(configValue: ConfigValue, containedAction: ActionFilterBase): Seq[ActionFilterBase] = {
    val configList: ConfigList = configValue.asInstanceOf[ConfigList]
    // Non-object list entries are skipped, e.g. [{a=1}, "x", {a=2}] gives two actions, and an
    // empty list drops the action entirely.
    configList.asScala.filter(listValue => listValue.isInstanceOf[ConfigObject])
      .map(listValue => listValue.asInstanceOf[ConfigObject])
      .map(iterationConfigObject => {
        val iterationConfig = iterationConfigObject.toConfig
        // Override original config at 'cittaAgent.launcher.pipelineConf' level with the iteration block
        val overridingIterationConfig = ConfigFactory.empty().withValue("cittaAgent.launcher.pipelineConf", iterationConfig.root)
        val resolvedAction = Try {
          JavaTryWithResourcesHelper.withResources({
            val sectionalRootConfigProvider = new SectionalRootConfigProvider(overridingIterationConfig)
            sectionalRootConfigProvider
          })((sectionalRootConfigProvider:SectionalRootConfigProvider) => {
              // the contained action is resolved again under a fresh resolution key
              BasePrincipal.getCurrent.setProperty("spark.core.current_filter_resolution_key",RandomString.getRandomCode)
              // Wrapped so the resolution key property is removed even when the lookup fails.
              val actionFilterBase = Try {CurrentFilterService.getAs[ActionFilterBase](containedAction.Id)}
              BasePrincipal.getCurrent.removeProperty("spark.core.current_filter_resolution_key")
              actionFilterBase.get
            })
        }
        // Cleared after every iteration, on success or failure, so no resolution state carries
        // into the next object.
        CurrentFilterService.clearResolution()
        resolvedAction.get
      })
  }
}
