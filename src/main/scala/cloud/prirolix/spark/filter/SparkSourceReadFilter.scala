/*
 * Reads a pipeline node's Spark source as a batch or a stream, depending on the current job
 * execution type, and exposes its schema, the objects it can list and push-down SQL. Options are
 * built lazily: global and node options are merged, then passed through a provider class loaded by
 * the format name, which rewrites them and decides push-down support. In micro-batch runs, the
 * cached batch frame supplies the schema for the stream reader. Each lazy option value throws a
 * validation exception while no connection is set.
 */
package cloud.prirolix.spark.filter

import cloud.prirolix.spark.TransformFilter
import cloud.prirolix.spark.filter.core.{Filter, PushDownSqlGeneratingTransformFilter}

import java.util
import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager
import cloud.prirolix.spark.providers.{CustomTableProvider, PushDownSqlGeneratingTableProvider}
import com.tellario.core.model.{DBEngineType, ValidationException}
import com.tellario.spark.model.exec.{FilterProgressStatus, JobExecutionType}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.util.CaseInsensitiveStringMap
import org.apache.spark.sql.DataFrame

import java.util.HashMap
import scala.collection.JavaConverters._

class SparkSourceReadFilter(id: BigInt,
                            name: String,
                            private[spark] val dataSourceFormat: String,
                            private[spark] val tableName: String = "",
                            private[spark] val readOptions: Map[String, String],
                            private[spark] val globalReadOptions: Map[String, String],
                            private[spark] var schema: StructType = null)
  extends TransformFilter(id, name, Seq()) with SparkSourceObjectBrowseSupport with PushDownSqlGeneratingTransformFilter {

  /**
   * Built once with the node, and thrown by each lazy value below when the connection check fails.
   */
  private val connectionNotProvidedException = new ValidationException(s"Please select a connection for the node $Name")

  override def getTableName(): String = {
    // An empty table name falls back to the parent's name.
    if (tableName.isEmpty) super.getTableName() else tableName
  }

  override def isRegisterTempTable(): Boolean = true

  /**
   * Only the global options and the format are checked; readOptions may still be null.
   */
  private[spark] lazy val isConnectionProvided = globalReadOptions != null && dataSourceFormat != null

  private[spark] lazy val allOptions = {
    if(!isConnectionProvided){
      throw connectionNotProvidedException
    }
    // On duplicate keys the node's readOptions win, since the right side of ++ takes precedence:
    // global a=1 with read a=2 gives a=2.
    globalReadOptions ++ readOptions
  }

  private[spark] lazy val dataSourceFormatClassInstance: CustomTableProvider = {
    if(!isConnectionProvided){
      throw connectionNotProvidedException
    }

    SparkSourceHelper.getDataFormatClassInstance(dataSourceFormat)
  }

  private[spark] lazy val allOptionsUpdatedByDataSource: CaseInsensitiveStringMap = {
    if(!isConnectionProvided){
      throw connectionNotProvidedException
    }
    // The rewritten map feeds both readers, object listing and SQL generation.
    dataSourceFormatClassInstance.modifyOptions(allOptions.asJava)
  }

  override protected def OutputInternal: DataFrame = {
    // When isAllPathsResolved reports failure, null is returned instead of a frame.
    if(!isAllPathsResolved(allOptions, FilterProgressStatus.TRANSFORM_NODE_PARSE_FAILED)){
        return null
    }

    val currentJobExecutionType = SparkCoreConfigurationManager.getCurrentJobExecutionType

    currentJobExecutionType match {
      case JobExecutionType.MICRO_BATCH => {
        // A batch read runs first so the stream gets a fixed schema; storing it also makes
        // OutputSchema return it without reading again.
        schema = readBatch.schema
        readStream()
      }
      case JobExecutionType.BATCH => {
        readBatch
      }
      case _ => {
        // Any execution type other than micro-batch or batch throws.
        throw new NotImplementedError(s"${currentJobExecutionType.name()} execution type not supported")
      }
    }
  }

  def readStream(): DataFrame = {
    var dataStreamReader = spark.readStream.format(dataSourceFormat).options(allOptionsUpdatedByDataSource)
    // With no schema set, Spark's reader decides the schema itself.
    if (schema != null) {
      dataStreamReader = dataStreamReader.schema(schema)
    }

    dataStreamReader.load()
  }

  /**
   * Never cleared, so a schema assigned after the first load does not change the cached frame.
   */
  private var loadedDataFrame: Option[DataFrame] = None

  // Loads the batch frame once and reuses it on later calls
  def readBatch: DataFrame = {
     if(loadedDataFrame.isDefined){
       loadedDataFrame.get
     }
     else {
       var dataFrameReader = spark.read.format(dataSourceFormat).options(allOptionsUpdatedByDataSource)
       if (schema != null) {
         dataFrameReader = dataFrameReader.schema(schema)
       }

       this.loadedDataFrame = Option(dataFrameReader.load())
       this.loadedDataFrame.get
     }
  }

  override def OutputSchema: StructType = {
    // With no schema set, asking for the schema loads the batch frame, which is then cached.
    if(schema == null){
      readBatch.schema
    }
    else{
      schema
    }
  }

  def listObjects(): Object = {
    if (!isAllPathsResolved(allOptions, FilterProgressStatus.TRANSFORM_NODE_PARSE_FAILED)) {
      return null
    }

    dataSourceFormatClassInstance.listObjects(allOptionsUpdatedByDataSource)
  }

  override def getSqlTableExpressions(dbEngineType: DBEngineType): String = {
    // Only this engine gets SQL, shaped as a named expression: table orders with provider SQL
    // SELECT 1 gives orders AS (SELECT 1).
    if (DBEngineType.APP_OBJECT_POSTGRES == dbEngineType) {
      dataSourceFormatClassInstance match {
        case pushDownSqlGeneratingTableProvider: PushDownSqlGeneratingTableProvider => {
          val sqlStringForInsert = pushDownSqlGeneratingTableProvider.getSqlTableExpressions(allOptionsUpdatedByDataSource)
          s"${getTableName()} AS ($sqlStringForInsert)"
        }
        case _ => {
          throw new ValidationException(s"The provider ${dataSourceFormatClassInstance.getClass.getName} doesn't support push down to sql engine")
        }
      }
    }
    else {
      // Other engines get a message string back, not SQL and not an exception.
      s"Generating sql for ${dbEngineType.name()} is not supported yet"
    }
  }

  override def canPushDown(dbEngineType: DBEngineType): Boolean = {
    // Touching the provider still throws when no connection is set; providers without push-down
    // support report false.
    dataSourceFormatClassInstance match {
      case pushDownSqlGeneratingTableProvider: PushDownSqlGeneratingTableProvider => {
        pushDownSqlGeneratingTableProvider.canPushDown(dbEngineType)
      }
      case _ => false
    }
  }

  override def getPushDownParams(dbEngineType: DBEngineType): util.Map[String, Object] = {
    dataSourceFormatClassInstance match {
      case pushDownSqlGeneratingTableProvider: PushDownSqlGeneratingTableProvider => {
        pushDownSqlGeneratingTableProvider.getPushDownParams(dbEngineType)
      }
      // Providers without push-down support give an empty, mutable map.
      case _ => new HashMap[String, Object]()
    }
  }
}

/**
 * Marks filters that can list the objects their source offers.
 */
trait SparkSourceObjectBrowseSupport extends Filter{
  def listObjects(): Object
}

object SparkSourceHelper {
  // Instantiates the provider class named by the data source format
  def getDataFormatClassInstance(dataSourceFormat: String): CustomTableProvider = {
    // Prefers the thread's context loader and falls back to this class's loader when the thread
    // has none.
    val loader = Option(Thread.currentThread().getContextClassLoader).getOrElse(getClass.getClassLoader)
    val tableProviderClass = loader.loadClass(dataSourceFormat)

    // The class needs a public no-argument constructor, and the cast throws ClassCastException
    // when it is not a CustomTableProvider.
    tableProviderClass
      .newInstance()
      .asInstanceOf[CustomTableProvider]
  }
}
