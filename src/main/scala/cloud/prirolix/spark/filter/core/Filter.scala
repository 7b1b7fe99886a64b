/*
 * Base node of a filter graph: each instance reports progress messages to a broker, collects
 * errors, and links itself into its parents' child lists. Construction already sends a
 * NODE_CONSTRUCTED message using the constructor's Id and Name. Parents is abstract and is still
 * null while this constructor runs, so fixChildren must be called after the subclass has set it.
 * Errors build up through addError, which logError and isAllPathsResolved reach. isErrored reads
 * filterErrors, so subclasses that widen filterErrors also widen isErrored.
 */
package cloud.prirolix.spark.filter.core

import java.util
import java.util.Map.Entry

import cloud.prirolix.scala.logging.SparkAlphaLazyLogging
import cloud.prirolix.spark.SparkSessionLocator
import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper
import cloud.prirolix.spark.launcher.config.JaywayJsonPathResolver
import com.tellario.core.model.{DBEngineType, ErrorCodeConstants, ErrorCodes, Messaging}
import com.tellario.spark.model.exec.FilterProgressStatus
import com.tellario.spark.model.exec.ws.messaging.FilterProgressVO
import com.tellario.util.ExceptionUtil
import org.apache.commons.lang3.tuple.ImmutablePair
import org.apache.spark.sql.SparkSession

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

abstract class Filter(val Id: BigInt, val Name: String) extends SparkAlphaLazyLogging {

  lazy val spark: SparkSession = SparkSessionLocator.createOrGetCurrentSparkSession()

  logger.info("Filter created: {} {}", Id, Name)

  logProgress(FilterProgressStatus.NODE_CONSTRUCTED)

  /**
   * Read once when the filter is built, not on each use.
   */
  val uniqueFilterResolutionKey: String = LauncherBasePrincipalHelper.getCurrentFilterResolutionKey

  /**
   * Only addError changes this, and it swaps in a new Seq rather than changing the old one.
   */
  var errors: Seq[FilterError] = Seq()

  def filterErrors: Seq[FilterError] = errors

  /**
   * Goes through filterErrors, so an override (as in FlowFilter) also changes what counts as
   * errored.
   */
  def isErrored: Boolean = filterErrors.nonEmpty

  /**
   * By default nothing is pushed down, and getPushDownParams returns an empty map; subclasses
   * override both.
   */
  def canPushDown(dbEngineType: DBEngineType): Boolean = false

  def getPushDownParams(dbEngineType: DBEngineType): util.Map[String, AnyRef] = new util.HashMap[String, AnyRef]()

  /**
   * Abstract val: a subclass sets it only after this constructor has finished, so code in this
   * constructor must not read it.
   */
  val Parents: Seq[Filter]

  private val _children: ArrayBuffer[Filter] = ArrayBuffer()
  private val _childrenNodes: ArrayBuffer[Filter] = ArrayBuffer()

  def Children: Seq[Filter] = _children

  def ChildrenNodes: Seq[Filter] = _childrenNodes

  /**
   * The contains checks make repeated calls harmless: a filter is never listed twice under the
   * same parent. Because ParentNodes defaults to Parents, both child lists get the same entries
   * unless ParentNodes is overridden.
   */
  def fixChildren(): Unit = {
    Parents.foreach { parent => if (!parent._children.contains(this)) parent._children.append(this) }
    ParentNodes.foreach { parentNode => if (!parentNode._childrenNodes.contains(this)) parentNode._childrenNodes.append(this) }
  }

  def ParentNodes: Seq[Filter] = Parents

  def logProgress(progressStatus: FilterProgressStatus, messageAdditionalDetail: Entry[String, AnyRef]*): Unit = {
    // The detail pairs become a Java map; if a key repeats, toMap keeps the last value. The job id
    // is looked up for every message.
    val additionalDetailsMap: util.Map[String, AnyRef] = messageAdditionalDetail.map(keyValue => keyValue.getKey -> keyValue.getValue).toMap.asJava
    val jobId = LauncherBasePrincipalHelper.getCurrentJobId
    Messaging.SingletonBroker.DEFAULT.sendMessage(new FilterProgressVO(Id.longValue(), jobId, progressStatus, additionalDetailsMap, Name))
  }

  /**
   * Logs first, then sends the progress status with the throwable under "message_error", then
   * records it so isErrored turns true.
   */
  def logError(logProgressStatus: FilterProgressStatus, t: Throwable, errorMessage: String): Unit = {
    logger.error(errorMessage, t)
    logProgress(logProgressStatus, ImmutablePair.of("message_error", t))
    addError(t)
  }

  protected def addError(t: Throwable): Unit = {
    val message = ExceptionUtil.getExceptionReadableMessage(t)
    errors = errors ++ Seq(new FilterError(message, t))
  }

  /**
   * Returns false if any option value still has JSON paths that cannot be resolved. All such paths
   * are joined into one error: for example, sets {a, b} and {} give a single exception naming
   * "a,b". That exception is recorded through logError.
   */
  protected def isAllPathsResolved(options: Map[String, String], errorLogStatus: FilterProgressStatus): Boolean = {
    val unresolvedJsonPaths: util.Map[String, util.Set[String]] = JaywayJsonPathResolver.getUnresolvedPaths(options.asJava)
    val allUnresolvedJsonPaths: Iterable[util.Set[String]] = unresolvedJsonPaths.values.asScala
    if (allUnresolvedJsonPaths.exists(value => !value.isEmpty)) {
      val pathNotFoundException = ErrorCodes.prepareException(ErrorCodeConstants.JSON_PATH_VARIABLE_NOT_FOUND, allUnresolvedJsonPaths.flatMap(_.asScala).mkString(","))
      logError(errorLogStatus, pathNotFoundException, ExceptionUtil.getExceptionReadableMessage(pathNotFoundException))
      return false
    }
    true
  }
}
