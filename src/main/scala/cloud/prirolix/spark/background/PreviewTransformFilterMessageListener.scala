/*
 * Answers a websocket request to preview a transform filter. The filter is looked up by its
 * persisted id and its errors are checked. The listener then sends the schemas of its transform
 * parents and of its own output, and streams up to 50 output rows as JSON between a START chunk
 * and an EOF chunk. The job-level config puts the default job definition's additional props in
 * front of the inherited config. A separate tester object turns a nested Spark struct into JSON
 * and back again.
 */
package cloud.prirolix.spark.background

import com.tellario.spark.model.exec.ws.messaging.{FilterSchemaVO, PreviewTransformFilterVO, PreviewTransformResultVO}
import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager
import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import cloud.prirolix.spark.schema.SparkStructType
import cloud.prirolix.spark.writer.FilterPersistedReflectionUtils
import cloud.prirolix.spark.TransformFilter
import com.tellario.aws.configuration.ConfigurationManager
import com.tellario.core.model.dag.FilterPersistedEntity
import com.tellario.core.model.{ErrorCodeConstants, SerDeHelper, ValidationError, ValidationException}
import com.tellario.core.model.ws.messaging.Models.ChunkType
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO.AppObjectReadWriteMode
import com.tellario.spark.model.exec.FilterProgressStatus
import com.tellario.spark.web.client.JobDefinitionResourceClient
import com.typesafe.config.{Config, ConfigRenderOptions}
import org.apache.commons.lang3.tuple.ImmutablePair

import java.util

import scala.collection.JavaConverters._

class PreviewTransformFilterMessageListener extends BackgroundWebSocketMessageListener[PreviewTransformFilterVO] {

  override protected def getJobLevelConfig(previewTransformFilterVO: PreviewTransformFilterVO): Config = {
    val jobDefinitionPersisted = new JobDefinitionResourceClient().getDefaultJobDefinitionByFilterId(previewTransformFilterVO.getPersistedFilterId)
    // withFallback keeps the job definition's own keys and takes the inherited config only for
    // keys it lacks, so per-job props override the base settings.
    jobDefinitionPersisted.getAdditionalProps.withFallback(super.getJobLevelConfig(previewTransformFilterVO))
  }

  override def onMessageInternal(previewTransformFilterVO: PreviewTransformFilterVO): Unit = {
    // The persisted id is wrapped in BigInt to look up the live filter, which is then read as a
    // TransformFilter.
    val transformFilterBeingPreviewed = CurrentFilterService.getAs[TransformFilter](BigInt(previewTransformFilterVO.getPersistedFilterId))
    logEffectiveConfig(transformFilterBeingPreviewed)
    transformFilterBeingPreviewed.logProgress(FilterProgressStatus.PREVIEW_STARTED)

    // A null or empty Parents gives an empty Java collection, so the loop further down sends no
    // input-schema messages.
    val inputFilters: util.Collection[FilterPersistedEntity] = if (transformFilterBeingPreviewed.Parents != null && transformFilterBeingPreviewed.Parents.nonEmpty) getInputFilters(transformFilterBeingPreviewed)
    else Seq[FilterPersistedEntity]().asJavaCollection

    val transformOutput = transformFilterBeingPreviewed.Output

    // For an errored filter, the first recorded error message becomes a ValidationException. No
    // schema or row messages are sent, and PREVIEW_ENDED is never logged.
    if (transformFilterBeingPreviewed.isErrored) {
      assert(transformFilterBeingPreviewed.filterErrors != null && transformFilterBeingPreviewed.filterErrors.head != null, "There should at least be one error when the filter errors out")
      throw new ValidationException(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, transformFilterBeingPreviewed.filterErrors.head.errorMessage))
    }

    val outputSchema = new SparkStructType(transformOutput.schema, AppObjectReadWriteMode.READ)

    val outputSchemaJson = SerDeHelper.createObjectMapperV2.writeValueAsString(outputSchema)

    //TODO : Very bad, some harcoding needs to be removed here!
    val filterType: String = FilterPersistedReflectionUtils.filterTypeByCoreClasses(transformFilterBeingPreviewed.getClass) //coming from core
    // The output is described the same way as the parents in getInputFilters: the id becomes a
    // long, and the schema id and JSON come from the READ-mode wrapper built above.
    val outputFilter = new FilterPersistedEntity(transformFilterBeingPreviewed.Id.longValue(), transformFilterBeingPreviewed.Name, filterType, "", null, outputSchema.getId, outputSchemaJson)
    // Each input filter goes out in its own FilterSchemaVO holding a one-element collection and no
    // output. The output schema follows in a separate message, so the client gets inputs first,
    // then the output, then the row chunks.
    inputFilters.forEach(inputFilter => {
      val filterSchema = new FilterSchemaVO(Seq(inputFilter).asJavaCollection, null)
      send(filterSchema)
    })
    val filterSchema = new FilterSchemaVO(null, outputFilter)
    send(filterSchema)
    val startResult = new PreviewTransformResultVO("", ChunkType.START)

    send(startResult)
    // take(50) brings at most 50 rows to the driver, and fewer if the output is smaller. An empty
    // output produces only the START and EOF chunks.
    transformOutput.toJSON.take(50).toSeq
      .foreach(rowAsJson => {
        val jsonResult = new PreviewTransformResultVO(rowAsJson, ChunkType.BODY)
        send(jsonResult)
      })
    val endResult = new PreviewTransformResultVO("", ChunkType.EOF)
    send(endResult)
    transformFilterBeingPreviewed.logProgress(FilterProgressStatus.PREVIEW_ENDED)
  }

  /**
   * Runs only when effective-config logging is enabled. It removes several paths from the app
   * config, renders the rest as concise formatted JSON, and logs it with the
   * FLOW_EXECUTION_EFFECTIVE_CONFIG status under the key "message_error".
   */
  private def logEffectiveConfig(transformFilterBeingPreviewed: TransformFilter):Unit = {
    if (SparkCoreConfigurationManager.isLogEffectiveConfigEnabled) {
      var intermediateConfig = ConfigurationManager
        .getAppConfig
        .withoutPath("cittaAgent.swlhType")
        .withoutPath("cittaAgent.launcher.sparkPythonModules")
        .withoutPath("configurationVariable")

      // The cittaAgent.databricks subtree stays in the logged output only when the flag allows it.
      if(!SparkCoreConfigurationManager.showRemoteAgentConfigInEffectiveConfig) {
        intermediateConfig = intermediateConfig.withoutPath("cittaAgent.databricks")
      }

      val effectiveConfig = intermediateConfig.root
        .render(ConfigRenderOptions.concise().setFormatted(true));
      transformFilterBeingPreviewed.logProgress(FilterProgressStatus.FLOW_EXECUTION_EFFECTIVE_CONFIG, ImmutablePair.of("message_error", effectiveConfig))
    }
  }

  private def getInputFilters(transformFilterBeingPreviewed: TransformFilter): util.Collection[FilterPersistedEntity] = {
    // Parents that are not TransformFilter are dropped without notice. Each remaining parent is
    // checked for errors in order, and the first errored parent throws before any collection is
    // returned.
    transformFilterBeingPreviewed.Parents.filter(e => e.isInstanceOf[TransformFilter]).map(e => e.asInstanceOf[TransformFilter])
      .map(parentFilter => {
        val parentFilterOutput = parentFilter.Output
        if (parentFilter.isErrored) {
          assert(parentFilter.filterErrors != null && parentFilter.filterErrors.head != null, "There should at least be one error when the filter errors out")
          throw new ValidationException(new ValidationError(ErrorCodeConstants.UNKNOWN_ERROR_CODE, parentFilter.filterErrors.head.errorMessage))
        }

        val schema = new SparkStructType(parentFilterOutput.schema, AppObjectReadWriteMode.READ)
        val schemaJson = SerDeHelper.createObjectMapperV2.writeValueAsString(schema)

        val filterType: String = FilterPersistedReflectionUtils.filterTypeByCoreClasses(parentFilter.getClass) //coming from core

        new FilterPersistedEntity(parentFilter.Id.longValue(), parentFilter.Name, filterType, "", null, schema.getId, schemaJson)
      }).asJavaCollection
  }

  /**
   * Supplies an empty result object as the message body for error reporting.
   */
  override def getErrorBody() = new PreviewTransformResultVO

}

/**
 * Manual check of the SparkStructType round trip. It covers a string, a map with struct values, a
 * string array, and a struct holding a non-nullable long and a further nested struct.
 */
object SparkDataTypeTester {
  import org.apache.spark.sql.types._

  def main(args: Array[String]): Unit = {
    val nestedStruct: StructType = StructType(Seq(
      StructField(
        "field1",
        StringType
      ),
      StructField(
        "mapTypeField1", MapType(StringType, StructType(Seq(StructField("name", StringType)))),
      ),
      StructField(
        "arrayField1", ArrayType(StringType),
      ),
      StructField(
        "field2OfTypeStruct",
        StructType(Seq(
          StructField(
            "field2Nested1",
            LongType
          ),
          StructField(
            "field2Nested2",
            LongType,
            false
          ),
          StructField(
            "field2Nested3",
            StructType(Seq(
              StructField(
                "field2Nested3Nested1",
                LongType
              )
            ))
          )
        ))
      )
    ))
    val dataType = new SparkStructType(nestedStruct, AppObjectReadWriteMode.READ)
    val str: String = SerDeHelper.createObjectMapperV2.writeValueAsString(dataType)
    // toDataType converts the wrapper back to a Spark DataType. Both results are printed with
    // print and no separator, so they appear on one run-on line.
    val dataTypeBack: DataType = dataType.toDataType

    print(dataTypeBack)
    print(str)
  }

}
