/*
 * Answers a preview request by loading the persisted read filter as a browsable source, listing
 * its objects and streaming them back as START, BODY and EOF chunks. The job-level config puts the
 * additional properties of the filter's default job definition ahead of the inherited config.
 */
package cloud.prirolix.spark.background

import cloud.prirolix.spark.filter.SparkSourceObjectBrowseSupport
import cloud.prirolix.spark.launcher.background.BackgroundWebSocketMessageListener
import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import com.tellario.core.model.SerDeHelper
import com.tellario.core.model.ws.messaging.Models.ChunkType
import com.tellario.spark.model.exec.JobDefinition
import com.tellario.spark.model.exec.ws.messaging.{PreviewSparkReadFilterObjectsResultVO, PreviewSparkReadFilterObjectsVO}
import com.tellario.spark.web.client.JobDefinitionResourceClient
import com.typesafe.config.Config

class PreviewSparkReadFilterObjectsMessageListener extends BackgroundWebSocketMessageListener[PreviewSparkReadFilterObjectsVO] {

  override def getJobLevelConfig(sparkReadFilterObjectsVO: PreviewSparkReadFilterObjectsVO): Config = {
    val defaultJobDefinition: JobDefinition = new JobDefinitionResourceClient().getDefaultJobDefinitionByFilterId(sparkReadFilterObjectsVO.getPersistedFilterId)
    defaultJobDefinition.getAdditionalProps.withFallback(super.getJobLevelConfig(sparkReadFilterObjectsVO))
  }

  override def onMessageInternal(sparkReadFilterObjectsVO: PreviewSparkReadFilterObjectsVO): Unit = {
    val sparkSourceObjectBrowseSupport = CurrentFilterService.getAs[SparkSourceObjectBrowseSupport](sparkReadFilterObjectsVO.getPersistedFilterId)
    // START is sent before listing. When listing errors, the stream has a START but no BODY or
    // EOF, and the first recorded exception is thrown instead.
    val result = new PreviewSparkReadFilterObjectsResultVO("", ChunkType.START)
    send(result)
    val objects = sparkSourceObjectBrowseSupport.listObjects()

    if (sparkSourceObjectBrowseSupport.isErrored) {
      assert(sparkSourceObjectBrowseSupport.errors.nonEmpty)
      throw sparkSourceObjectBrowseSupport.errors.head.exception
    }

    // All objects go out as one JSON string in a single BODY chunk, followed by an empty EOF chunk
    // that closes the stream.
    val objectsJson = SerDeHelper.createObjectMapperV2.writeValueAsString(objects)
    val bodyResult = new PreviewSparkReadFilterObjectsResultVO(objectsJson, ChunkType.BODY)
    send(bodyResult)

    val endResult = new PreviewSparkReadFilterObjectsResultVO("", ChunkType.EOF)
    send(endResult)

  }

  override def getErrorBody(): PreviewSparkReadFilterObjectsResultVO = new PreviewSparkReadFilterObjectsResultVO

}
