/*
 * Runs a SQL statement written against the outputs of its source filters, either in Spark or as a
 * common-table-expression fragment pushed down to a SQL engine. Placeholders of the form
 * $previousTable[<source name>] are swapped for each registering source's temp view name, after
 * that source's lazy Output has been forced so the view exists. OutputInternal checks JSON path
 * variables, validates table identifiers and runs spark.sql; OutputSchema reruns the same
 * rewritten SQL to read its schema. The push-down methods work only when every source is push-down
 * capable, joining their table expressions and merging their parameter maps.
 */
package cloud.prirolix.spark

import java.util

import cloud.prirolix.spark.filter.core.PushDownSqlGeneratingTransformFilter
import cloud.prirolix.spark.launcher.config.JaywayJsonPathResolver
import com.tellario.core.model.{DBEngineType, ErrorCodeConstants, ErrorCodes, ValidationException}
import com.tellario.spark.model.exec.FilterProgressStatus._
import com.tellario.util.ExceptionUtil
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.catalyst.SparkSqlParser
import org.apache.spark.sql.catalyst.parser.CatalystSqlParser
import org.apache.spark.sql.types.StructType

import scala.collection.JavaConverters._

class SqlStep(id: BigInt,
              name: String,
              private[spark] val sources: Seq[TransformFilter],
              private[spark] val sql: String) extends TransformFilter(id, name, sources) with PushDownSqlGeneratingTransformFilter {

  /**
   * Rewrites this step's own sql; the overload below accepts any SQL text.
   */
  def getSqlToBeExecutedWithTableIdsReplaced(): String = getSqlToBeExecutedWithTableIdsReplaced(sql)

  def getSqlToBeExecutedWithTableIdsReplaced(sql: String) : String = {
    var modifiedSql = sql
    // Sources are handled in order and String.replace swaps every occurrence, so "SELECT * FROM
    // $previousTable[orders]" with a registering source named orders becomes "SELECT * FROM
    // <orders view name>"; placeholders for non-registering sources stay as written.
    for (parentSource <- sources) {
      // this is needed to make sure that there is an output created for the transform filter
      // which then registers the temp table
      if (parentSource.isRegisterTempTable){
        // Output is a lazy val, so this runs that source's generateOutput at most once, however
        // many steps read it.
        parentSource.Output
        modifiedSql = modifiedSql.replace("$previousTable[" + parentSource.Name + "]", parentSource.getTableName())
      }
    }
    modifiedSql
  }

  def OutputInternal: DataFrame = {

    val unresolvedJsonPaths = JaywayJsonPathResolver.getUnresolvedPaths(sql)
    // Unresolved paths are reported with the comma-joined path list and the method returns null
    // instead of throwing, so generateOutput's catch is not reached.
    if (!unresolvedJsonPaths.isEmpty) {
      val pathNotFoundException = ErrorCodes.prepareException(ErrorCodeConstants.JSON_PATH_VARIABLE_NOT_FOUND, unresolvedJsonPaths.asScala.mkString(","))
      logError(TRANSFORM_NODE_PARSE_FAILED, pathNotFoundException, ExceptionUtil.getExceptionReadableMessage(pathNotFoundException))

      return null
    }

    val sqlToBeExecuted: String = getSqlToBeExecutedWithTableIdsReplaced()
    logger.debug(s"Modified sql is $sqlToBeExecuted")
    // Checked against the table names of all sources, including those that do not register a temp
    // view.
    SparkSqlParser.ValidateTableIdentifiers(sqlToBeExecuted, sources.map(x => x.getTableName()))

    // The logical plan is parsed only for this debug log; the parsed plan is not reused.
    if (logger.underlying.isDebugEnabled) {
      val logicalPlan = CatalystSqlParser.parsePlan(sqlToBeExecuted)
      logger.debug(s"logical plan for ${Name} is \n ${logicalPlan.treeString}")
    }

    val currentOutput: DataFrame = spark.sql(sqlToBeExecuted)

    logger.debug(s"sql for step with Id $Id is $sqlToBeExecuted")

    currentOutput
  }

  override def OutputSchema: StructType = {
    // Calling this also forces each registering source's Output through the placeholder rewrite.
    spark.sql(getSqlToBeExecutedWithTableIdsReplaced()).schema
  }

  override def getSqlTableExpressions(dbEngineType: DBEngineType): String = {
    val filtersNotSupportingSqlTransforms = sources.filter(source => !source.isInstanceOf[PushDownSqlGeneratingTransformFilter])
    if (filtersNotSupportingSqlTransforms.nonEmpty) {
      throw new ValidationException(s"The nodes ${filtersNotSupportingSqlTransforms.mkString(",")} doesn't support push down to sql engine")
    }

    // For sources A and B the result is "<A expr>,\n<B expr>, <this table> AS (<rewritten sql>)",
    // so this step's expression comes after every upstream one.
    val sourcesSqlTransforms = (sources.map(source => source.asInstanceOf[PushDownSqlGeneratingTransformFilter])
      .map(source => source.getSqlTableExpressions(dbEngineType))
      .mkString(",\n"))

    sourcesSqlTransforms + ", " + getTableName() + " AS (" + getSqlToBeExecutedWithTableIdsReplaced() + ")"
  }

  override def canPushDown(dbEngineType: DBEngineType): Boolean = {
    // Any other engine type returns false whatever the sources are.
    DBEngineType.APP_OBJECT_POSTGRES == dbEngineType && sources.forall(_.isInstanceOf[PushDownSqlGeneratingTransformFilter])
  }

  override def getPushDownParams(dbEngineType: DBEngineType): util.Map[String, AnyRef] = {
    val filtersNotSupportingSqlTransforms = sources.filter(source => !source.isInstanceOf[PushDownSqlGeneratingTransformFilter])
    if (filtersNotSupportingSqlTransforms.nonEmpty) {
      throw new ValidationException(s"The nodes ${filtersNotSupportingSqlTransforms.mkString(",")} doesn't support push down to sql engine")
    }

    // merges the params of all sources, list values present on both sides are concatenated
    val mergedPushDownParams = (sources
      .map(source => source.getPushDownParams(dbEngineType))
      .reduce((left, right) => {
        val newMap = new util.HashMap[String, AnyRef]()
        left.entrySet.forEach(leftEntry => {
          if (right.containsKey(leftEntry.getKey) && right.get(leftEntry.getKey).isInstanceOf[util.List[AnyRef]] && leftEntry.getValue.isInstanceOf[util.List[AnyRef]]) {
            val leftList = leftEntry.getValue.asInstanceOf[util.List[AnyRef]]
            val rightList = right.get(leftEntry.getKey).asInstanceOf[util.List[AnyRef]]
            leftList.addAll(rightList)
            newMap.put(leftEntry.getKey, leftList)
          }
          else if (right.containsKey(leftEntry.getKey)) {
            throw new ValidationException("")
          }
          else {
            newMap.put(leftEntry.getKey, leftEntry.getValue)
          }
        })
        // Keys found only on the right are added, so {t:[a]} merged with {t:[b], x:1} gives
        // {t:[a,b], x:1}.
        right.entrySet().stream().filter(rightEntry => !left.containsKey(rightEntry.getKey)).forEach(rightEntry => newMap.put(rightEntry.getKey, rightEntry.getValue))
        newMap
      })
      )
    mergedPushDownParams
  }
}
