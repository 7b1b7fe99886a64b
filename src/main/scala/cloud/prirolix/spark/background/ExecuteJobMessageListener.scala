/*
 * Handles execute-job messages from the background web socket by dispatching on the message type
 * to run a persisted job definition's flow, a single action filter, or an action flow. Before a
 * run, getJobLevelConfig puts the additional properties of the job, or of the filter's default job
 * definition, ahead of the inherited job-level config. Job-definition runs move the current
 * executing job through RUNNING to FINISHED or FAILED and send a progress update after each
 * change. Action and action-flow runs only log the effective config and execute.
 */
package cloud.prirolix.spark.background

import cloud.prirolix.spark.JavaTryWithResourcesHelper
import cloud.prirolix.spark.filter.core.{ActionFilterBase, Flow}
import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper
import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener
import cloud.prirolix.spark.launcher.config.{SectionalRootConfigProvider, SparkCoreConfigurationManager}
import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import com.tellario.aws.configuration.ConfigurationManager
import com.tellario.core.model.{ErrorCodeConstants, ValidationError, ValidationException}
import com.tellario.spark.model.exec.{FilterProgressStatus, JobDefinition, JobState}
import com.tellario.spark.model.exec.ws.messaging.{ExecuteJobProgressUpdateVO, ExecuteJobVO, ExecuteJobVOType}
import com.tellario.spark.web.client.JobDefinitionResourceClient
import com.typesafe.config.{Config, ConfigRenderOptions}
import org.apache.commons.lang3.tuple.ImmutablePair

class ExecuteJobMessageListener extends BackgroundWebSocketMessageListener[ExecuteJobVO] {

  /**
   * Message-specific properties win and the inherited job-level config fills any missing keys,
   * because withFallback keeps the receiver's values. JOB_DEFINITION uses the properties carried
   * in the message. ACTION and ACTION_FLOW fetch the default job definition for the action or flow
   * filter id through the resource client.
   */
  override protected def getJobLevelConfig(executeJobVO: ExecuteJobVO): Config = {
    val jobLevelConfig: Config = super.getJobLevelConfig(executeJobVO)
    val jobDefinitionResourceClient = new JobDefinitionResourceClient()
    executeJobVO.getExecuteJobVOType match {
      case ExecuteJobVOType.JOB_DEFINITION =>
        executeJobVO.getJobVO.getAdditionalProps.withFallback(jobLevelConfig)
      case ExecuteJobVOType.ACTION =>
        val defaultJobDefinitionForAction: JobDefinition = jobDefinitionResourceClient.getDefaultJobDefinitionByFilterId(executeJobVO.getActionFilterId)
        defaultJobDefinitionForAction.getAdditionalProps.withFallback(jobLevelConfig)
      case ExecuteJobVOType.ACTION_FLOW =>
        val defaultJobDefinitionForActionFlow = jobDefinitionResourceClient.getDefaultJobDefinitionByFilterId(executeJobVO.getFlowFilterId)
        defaultJobDefinitionForActionFlow.getAdditionalProps.withFallback(jobLevelConfig)
      case _ =>
        throw new RuntimeException(s"ExecuteJobVOType ${executeJobVO.getExecuteJobVOType.name()} is not supported yet")
    }
  }

  /**
   * Mirrors the type dispatch in getJobLevelConfig, and any unlisted type fails with a
   * RuntimeException naming it.
   */
  override def onMessageInternal(webSocketMessageBody: ExecuteJobVO): Unit = {
    webSocketMessageBody.getExecuteJobVOType match {
      case ExecuteJobVOType.JOB_DEFINITION => executeJob(webSocketMessageBody)
      case ExecuteJobVOType.ACTION => executeAction(webSocketMessageBody)
      case ExecuteJobVOType.ACTION_FLOW => executeActionFlow(webSocketMessageBody)
      case _ => throw new RuntimeException(s"ExecuteJobVOType ${
        webSocketMessageBody.getExecuteJobVOType.name()
      } is not supported yet")
    }
  }

  private def executeJob(webSocketMessageBody: ExecuteJobVO): Unit = {
    val jobToExecute = webSocketMessageBody.getJob
    // The job is marked running and not final before the first progress update is sent.
    LauncherBasePrincipalHelper.getCurrentExecutingJob.setJobState(JobState.RUNNING)
    LauncherBasePrincipalHelper.getCurrentExecutingJob.setFinal(false)
    val progressUpdateVO = new ExecuteJobProgressUpdateVO
    send(progressUpdateVO)
    val flowBeingExecuted: Flow = CurrentFilterService.getAs[Flow](jobToExecute.getPersistedFilterId)
    logEffectiveConfig[Flow](flowBeingExecuted)

    // The section config provider is built from the job's additional props and held open only
    // while the flow runs. Any failure marks the job FAILED and final, sends that update and
    // rethrows the error wrapped, so the completion branch below is skipped.
    try JavaTryWithResourcesHelper.withResources {
      val rootConfigProvider = new SectionalRootConfigProvider(jobToExecute.getAdditionalProps)
      rootConfigProvider
    }((x: SectionalRootConfigProvider) => executeActionFlow(flowBeingExecuted))
    catch {
      case t: Throwable =>
        errorOutExecutingJob()
        throw new RuntimeException(t)
    }

    // A flow can finish without throwing yet still record errors, and that case is also reported
    // as FAILED.
    if (flowBeingExecuted.isErrored) errorOutExecutingJob()
    else {
      LauncherBasePrincipalHelper.getCurrentExecutingJob.setJobState(JobState.FINISHED)
      LauncherBasePrincipalHelper.getCurrentExecutingJob.setFinal(true)
      val progressFinalUpdateVO = new ExecuteJobProgressUpdateVO
      send(progressFinalUpdateVO)
    }
  }
  private def logEffectiveConfig[A <: cloud.prirolix.spark.filter.core.Filter](entityBeingExecuted: A): Unit = {
    if (SparkCoreConfigurationManager.isLogEffectiveConfigEnabled) {
      // Does nothing unless effective-config logging is enabled, and drops three paths from the
      // app config before anything is logged.
      var intermediateConfig: Config = ConfigurationManager.getAppConfig
        .withoutPath("cittaAgent.swlhType")
        .withoutPath("cittaAgent.launcher.sparkPythonModules")
        .withoutPath("configurationVariable")

      if (!SparkCoreConfigurationManager.showRemoteAgentConfigInEffectiveConfig) { // hide the databricks agent config unless it is configured to be shown
        intermediateConfig = intermediateConfig.withoutPath("cittaAgent.databricks")
      }

      // The remaining tree is rendered concise but formatted and logged on the entity as an
      // effective-config progress entry.
      val effectiveConfig = intermediateConfig.root.render(ConfigRenderOptions.concise.setFormatted(true))

      entityBeingExecuted.logProgress(FilterProgressStatus.FLOW_EXECUTION_EFFECTIVE_CONFIG,
                                      ImmutablePair.of[String, Object]("message_error", effectiveConfig)
      )

    }
  }

  /**
   * Shared by thrown failures and by flows that end errored.
   */
  private def errorOutExecutingJob(): Unit = {
    val progressUpdateVO = new ExecuteJobProgressUpdateVO
    LauncherBasePrincipalHelper.getCurrentExecutingJob.setJobState(JobState.FAILED)
    LauncherBasePrincipalHelper.getCurrentExecutingJob.setFinal(true)
    send(progressUpdateVO)
  }

  private def executeAction(webSocketMessageBody: ExecuteJobVO): Unit = {
    // The action id is converted to BigInt for the lookup. An already errored action is never run.
    // Its first recorded filter error becomes the ValidationException message, so an errored
    // action is expected to hold at least one error.
    val actionBeingExecuted: ActionFilterBase = CurrentFilterService.getAs[ActionFilterBase](BigInt(webSocketMessageBody.getActionFilterId))
    logEffectiveConfig[ActionFilterBase](actionBeingExecuted)

    if (actionBeingExecuted.isErrored) {
      throw new ValidationException(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, actionBeingExecuted.filterErrors.head.errorMessage))
    }

    actionBeingExecuted.executeAction()
  }

  private def executeActionFlow(webSocketMessageBody: ExecuteJobVO): Unit = {
    val flowBeingExecuted = CurrentFilterService.getAs[Flow](BigInt(webSocketMessageBody.getFlowFilterId))
    logEffectiveConfig[Flow](flowBeingExecuted)
    executeActionFlow(flowBeingExecuted)
  }
  /**
   * Both the job-definition path and the action-flow path go through here, setting LAUNCHED before
   * execute.
   */
  private def executeActionFlow(flowBeingExecuted: Flow): Unit = {
    flowBeingExecuted.executionStatus.set(JobState.LAUNCHED)
    flowBeingExecuted.execute()
  }

  override def getErrorBody(): ExecuteJobProgressUpdateVO = new ExecuteJobProgressUpdateVO
}
