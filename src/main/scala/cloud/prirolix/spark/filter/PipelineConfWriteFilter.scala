/*
 * Copies a parent filter's rows into the running pipeline configuration. It counts the rows and
 * rejects any count above the configured limit. It then serialises each row to JSON and wraps them
 * in an array under configKeyName. It merges that array into the current pipeline configuration
 * rows and stores the result. Only after that does it reload the configuration manager and print
 * the app config.
 */
package cloud.prirolix.spark.filter

import cloud.prirolix.spark.filter.core.UnaryActionFilter
import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager
import cloud.prirolix.spark.TransformFilter
import com.tellario.aws.configuration.{ConfigurationManager => AwsConfigurationManager}
import com.tellario.core.model.ValidationException
import com.typesafe.config.{ConfigFactory, ConfigRenderOptions}

class PipelineConfWriteFilter(id: BigInt,
                              name: String,
                              private[spark] val parentFilter: TransformFilter,
                              private[spark] val configKeyName: String
                             ) extends UnaryActionFilter(id, name, parentFilter) {

  override protected def executeActionInternal(): Unit = {

    val rowCount = parentFilter.Output.count()

    // With zero rows the configuration is left untouched. The limit check uses strictly greater,
    // so exactly the limit is allowed.
    if (rowCount == 0)
      return
    else if (rowCount > SparkCoreConfigurationManager.getWriteToConfRowLimit)
      throw new ValidationException(s"Cannot write more than ${SparkCoreConfigurationManager.getWriteToConfRowLimit} to pipeline config")

    val json = parentFilter.Output.toJSON

    if (json.isEmpty)
      return

    // Rows are joined with commas, so {"a":1} and {"a":2} become {"a":1},{"a":2}. Reduce needs at
    // least one element, which is why the empty check comes first.
    val rowsAsJsonObjects = json.reduce((jsonLeft, jsonRowRight) => jsonLeft + "," + jsonRowRight)
    val rowsAsJsonArray = s"""{ "$configKeyName" :[$rowsAsJsonObjects]}"""
    val pipelineConfAsTableRows = LauncherBasePrincipalHelper.getCurrentPipelineConfTableRows
    // withFallback keeps any other keys under pipelineConf. The new list replaces any earlier
    // value at configKeyName, because lists do not merge.
    val updatedPipelineConfAsTableRows = ConfigFactory.empty
      .withValue("cittaAgent.launcher.pipelineConf", ConfigFactory.parseString(rowsAsJsonArray).root)
      .withFallback(pipelineConfAsTableRows)

    LauncherBasePrincipalHelper.updateCurrentPipelineConfTableRows(updatedPipelineConfAsTableRows)
    // The reload must follow the update, or the app config would not show the new rows.
    AwsConfigurationManager.reload()

    println(AwsConfigurationManager.getAppConfig.root().render(ConfigRenderOptions.concise().setJson(true)))
  }
}
