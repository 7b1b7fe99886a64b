/*
 * Base for transform steps whose lazy Output runs generateOutput once: already-errored filters are
 * skipped, the subclass's OutputInternal builds the DataFrame, and the result is registered as a
 * temp view under getTableName when isRegisterTempTable holds. Every failure is logged with a
 * progress status and yields null instead of propagating. Errors are gathered from the whole
 * parent chain.
 */
package cloud.prirolix.spark
import java.util.concurrent.atomic.AtomicInteger

import cloud.prirolix.spark.filter.core.{Filter, FilterError, TransformRegisteringTable}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType
import com.tellario.spark.model.exec.FilterProgressStatus._

abstract class TransformFilter(id: BigInt,
                               name: String,
                               parents: Seq[Filter]) extends Filter(id, name) with TransformRegisteringTable {
  override val Parents: Seq[Filter] = parents

  override def filterErrors: Seq[FilterError] = {
    // Recursion through parents means an upstream error anywhere shows here; an ancestor reached
    // by two paths contributes its errors twice.
    super.filterErrors.++(parents.flatMap(parent => parent.filterErrors))
  }

  lazy val Output: DataFrame = {
    generateOutput
  }

  def generateOutput: DataFrame = {

    if (isErrored) {
      logProgress(TRANSFORM_NODE_PARSE_SKIPPED)
      return null
    }

    logProgress(TRANSFORM_NODE_PARSE_STARTED)

    var output: DataFrame = null
    try{
      output = OutputInternal
    }
    catch {
      case t: Throwable =>
        logError(TRANSFORM_NODE_PARSE_FAILED, t, "Error while trying to parse the transform")

        return null
    }

    // OutputInternal can log an error and return without throwing, as SqlStep does for unresolved
    // JSON paths.
    if (isErrored) {
      return null
    }

    logProgress(TRANSFORM_NODE_PARSE_COMPLETED)



    try{
      if (isRegisterTempTable) {
        val tableName: String = getTableName()
        // Spark's createTempView throws if the view name already exists; that is caught below.
        output.createTempView(tableName)
        logProgress(TRANSFORM_NODE_TEMP_TABLE_REGISTERED)
      }
      logger.debug("Step: {} Transform Output Schema: {}", Name, output.schema.treeString)
    }
    catch {
      case t: Throwable =>
        logError(TRANSFORM_NODE_PARSE_FAILED, t, "Error while trying to register a temp table")
        return null
    }

    output
  }

  protected def OutputInternal: DataFrame

  def OutputSchema: StructType

  def getTableName(): String = {
    SparkSessionWrapper.getOperationsSpecificTempViewName(Id, uniqueFilterResolutionKey, Name)
  }

}

object TransformFilter{
  private val counter:AtomicInteger = new AtomicInteger()
  private def GetUniquePreviousTableId(transformFilter: TransformFilter): String ={
    "previousOutput" + transformFilter.Id + "_" + counter.incrementAndGet()
  }
}
