/*
 * Writes a parent filter's output to the destination selected by dataSourceFormat. The merged
 * options, the provider instance and the provider-adjusted options are each built lazily on first
 * use, and each throws the validation error when no connection is set. The write runs in one of
 * three ways. If the global switch and every capability check allow it, the provider runs the
 * write inside the App Object Postgres engine. Otherwise Spark writes it, as a one-shot stream for
 * MICRO_BATCH jobs or a batch save for BATCH jobs. The class also returns the provider's upsert
 * SQL and lists the destination's objects.
 */
package cloud.prirolix.spark.filter

import cloud.prirolix.spark.filter.core.{PushDownSqlGeneratingTransformFilter, SqlGeneratingActionFilter, UnaryActionFilter}
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager.{getCurrentJobExecutionType, shouldPushDown => shouldPushDownGlobal}
import cloud.prirolix.spark.providers.{CustomTableProvider, PushDownSqlGeneratingTableProvider, PushDownSqlWritingTableProvider}
import cloud.prirolix.spark.TransformFilter
import com.tellario.core.model.{DBEngineType, ValidationException}
import com.tellario.spark.model.exec.{FilterProgressStatus, JobExecutionType}
import org.apache.commons.lang3.tuple.ImmutablePair
import org.apache.spark.sql.streaming.{StreamingQuery, Trigger}
import org.apache.spark.sql.util.CaseInsensitiveStringMap

import java.util
import java.util.function
import scala.collection.JavaConverters.mapAsJavaMapConverter

/**
 * Represents the node/step that allows writing to destination 
 */
class SparkSourceWriteFilter(
                              id: BigInt,
                              name: String,
                              private[spark] val parentFilter: TransformFilter,
                              private[spark] val dataSourceFormat: String,
                              private[spark] val writeOptions: Map[String, String],
                              private[spark] val globalWriteOptions: Map[String, String],
                              private[spark] val partitionColumns: Seq[String]
                            ) extends UnaryActionFilter(id, name, parentFilter) with SparkSourceObjectBrowseSupport with SqlGeneratingActionFilter {

  /**
   * Only globalWriteOptions and dataSourceFormat are null-checked; writeOptions is not.
   */
  private[spark] lazy val isConnectionProvided: Boolean = globalWriteOptions != null && dataSourceFormat != null
  /**
   * Built once at construction and shared by the lazy vals. A lazy val whose initializer throws is
   * retried on its next access, so every access throws again.
   */
  private val connectionNotProvidedException = new ValidationException(s"Please select a connection for the node $Name")

  private[spark] lazy val allOptions: Map[String, String] = {
    if (isConnectionProvided) {
      globalWriteOptions ++ writeOptions // join writeOptions and globalWriteOptions (the duplicate goes to writeOptions)
    } else
      throw connectionNotProvidedException
  }

  private[spark] lazy val dataSourceFormatClassInstance: CustomTableProvider =
    if (isConnectionProvided) {
      SparkSourceHelper.getDataFormatClassInstance(dataSourceFormat)
    } else
      throw connectionNotProvidedException

  /**
   * Lookups on the result ignore key case, so "saveMode" also matches "SAVEMODE".
   */
  private[spark] lazy val allOptionsUpdatedByDataSource: CaseInsensitiveStringMap = {
    if (isConnectionProvided) {
      dataSourceFormatClassInstance.modifyOptions(allOptions.asJava /*Pass the immutable map as java map*/)
    } else
      throw connectionNotProvidedException
  }

  /**
   * Fails fast when the provider cannot produce SQL, before any options are built.
   */
  override def getSqlUpsertExpression(dbEngineType: DBEngineType): String = {
    if (!dataSourceFormatClassInstance.isInstanceOf[PushDownSqlGeneratingTableProvider]) {
      throw new IllegalStateException(s"In step $Name, push down was requested but the provider doesn't support it")
    }
    val upsertSqlExpression: String = dataSourceFormatClassInstance.asInstanceOf[PushDownSqlGeneratingTableProvider].getSqlTableExpressions(allOptionsUpdatedByDataSource)
    // Every placeholder occurrence is replaced. For example, "SELECT * FROM
    // ###table_name_placeholder###" with parent table src becomes "SELECT * FROM src".
    upsertSqlExpression.replace("###table_name_placeholder###", parentFilter.getTableName())
  }

  /**
   * Set only on the MICRO_BATCH path, so it stays None after a batch or pushed-down write.
   */
  private[spark] var streamingQuery: Option[StreamingQuery] = None

  override def executeActionInternal(): Unit = {
    // Reading allOptions here forces option merging, so a missing connection throws before
    // anything else runs.
    if (!isAllPathsResolved(allOptions, FilterProgressStatus.WRITE_FAILED)) {
      return
    }
 
    // Push-down is checked before the parent's error state, so a pushed-down write never reaches
    // the skip branch below.
    if (shouldPushDown(DBEngineType.APP_OBJECT_POSTGRES)) {
      executeAppObjectPostgresPushDown()
      return
    }

    val currentJobExecutionType: JobExecutionType = getCurrentJobExecutionType
    val parentFilterOutput = parentFilter.Output

    // The parent's errors are copied into this filter's errors, and the write is logged as skipped
    // rather than failed.
    if (parentFilter.isErrored) {
      errors ++= parentFilter.filterErrors
      logProgress(FilterProgressStatus.WRITE_SKIPPED)
    } else {
      assert(parentFilterOutput != null, "The Output DataFrame must be generated when there are no errors")

      // Any job type other than MICRO_BATCH and BATCH falls through, and nothing is written.
      if (currentJobExecutionType == JobExecutionType.MICRO_BATCH) {

        streamingQuery = Some(parentFilterOutput
          .writeStream
          .trigger(Trigger.Once())
          .format(dataSourceFormat)
          .options(allOptionsUpdatedByDataSource)
          .start())
        // Blocks until the single Trigger.Once batch finishes, so the action does not return while
        // data is still being written.
        streamingQuery.get.awaitTermination()
      } else if (currentJobExecutionType == JobExecutionType.BATCH) {
        parentFilterOutput
          .write
          .mode(allOptionsUpdatedByDataSource.getOrDefault("saveMode", "default"))
          .partitionBy(partitionColumns: _*)
          .format(dataSourceFormat)
          .options(allOptionsUpdatedByDataSource)
          .save()
      }
    }
  }

  /**
   * Hands the parent's SQL table expression to the provider, which performs the write inside the App Object Postgres engine.
   */
  private def executeAppObjectPostgresPushDown(): Unit = {
    // Provider progress is logged under WRITE_STARTED, with the text stored under the key
    // message_error.
    val agentProgressLogger: function.Consumer[String] = (progressMessage: String) => logProgress(FilterProgressStatus.WRITE_STARTED, ImmutablePair.of("message_error", progressMessage))
    val agentErrorLogger: function.BiConsumer[String, Throwable] = (errorMessage: String, throwable: Throwable) => logError(FilterProgressStatus.WRITE_FAILED, throwable, errorMessage)
    // This cast throws ClassCastException if the parent is not a
    // PushDownSqlGeneratingTransformFilter.
    val parentSqlTableExpression: String = parentFilter.asInstanceOf[PushDownSqlGeneratingTransformFilter].getSqlTableExpressions(DBEngineType.APP_OBJECT_POSTGRES)
    val pushDownSqlWritingTableProvider: PushDownSqlWritingTableProvider = dataSourceFormatClassInstance.asInstanceOf[PushDownSqlWritingTableProvider]
    val pushDownParams: util.Map[String, Object] = getPushDownParams(DBEngineType.APP_OBJECT_POSTGRES)
    pushDownSqlWritingTableProvider.executePushDown(DBEngineType.APP_OBJECT_POSTGRES,
      allOptionsUpdatedByDataSource,
      parentSqlTableExpression,
      parentFilter.getTableName(),
      pushDownParams,
      agentProgressLogger,
      agentErrorLogger)
  }

  /**
   * The global switch is checked first, so canPushDown, which builds the provider instance, is
   * skipped when push-down is off.
   */
  private def shouldPushDown(dbEngineType: DBEngineType): Boolean = {
    if (!shouldPushDownGlobal(dbEngineType)) {
      return false
    }
    canPushDown(dbEngineType)
  }

  /**
   * The && short-circuits, so the provider is only inspected if the parent can push down. The
   * provider must both implement the writing interface and accept this engine.
   */
  override def canPushDown(dbEngineType: DBEngineType): Boolean = {
    return parentFilter.canPushDown(dbEngineType) &&
      dataSourceFormatClassInstance.isInstanceOf[PushDownSqlWritingTableProvider] &&
      dataSourceFormatClassInstance.asInstanceOf[PushDownSqlWritingTableProvider].canPushDownWrite(dbEngineType)
  }

  def listObjects(): Object = {
    dataSourceFormatClassInstance.listObjects(allOptionsUpdatedByDataSource)
  }

  /**
   * Delegates to the parent, so the parameters come from the upstream filter's settings.
   */
  override def getPushDownParams(dbEngineType: DBEngineType): util.Map[String, Object] = parentFilter.getPushDownParams(dbEngineType)
}
