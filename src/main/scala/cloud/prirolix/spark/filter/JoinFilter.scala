/*
 * Builds the SQL for joining the outputs of two upstream filters. It describes each side as a
 * table from the filter's name, its output column names and a prefix. It turns the HOCON text
 * under the "Mappings" key of joinColumns into a map from primary to secondary column names. It
 * passes all of this to JoinQueryGenerator and sends the resulting SQL through the parent step's
 * table-id replacement.
 */
package cloud.prirolix.spark.filter

import java.util

import cloud.prirolix.spark.TransformFilter
import cloud.prirolix.spark.sql.generator.{JoinQueryGenerator, TableDescription}
import cloud.prirolix.spark.SqlStep
import com.tellario.core.model.ValidationException
import com.tellario.util.TypesafeConfigUtil
import com.typesafe.config.ConfigFactory

import scala.collection.JavaConverters._

class JoinFilter(id: BigInt,
                 name: String,
                 private[spark] val joinType: String = "inner",
                 private[spark] val primaryPrefix: String = "",
                 private[spark] val secondaryPrefix: String = "",
                 private[spark] val joinColumns: Map[String, String],
                 private[spark] val primarySource: TransformFilter,
                 private[spark] val secondarySource: TransformFilter)
  extends SqlStep(id, name, Seq(primarySource, secondarySource), "") {

  override def getSqlToBeExecutedWithTableIdsReplaced(): String = {
    val leftTableDescription = getTableDescription(primarySource, primaryPrefix)
    val rightTableDescription = getTableDescription(secondarySource, secondaryPrefix)

    // Two emptiness checks are needed: this one catches a missing "Mappings" entry, and the one
    // below catches text that parses but yields no pairs.
    val optionalMappings = joinColumns.get("Mappings")
    if (optionalMappings.isEmpty)
      throw new ValidationException("At least one mapping must be provided")

    // The parsed text is placed under a "Mappings" key so that the utility can read it back from a
    // named path.
    val columnMappingObject = ConfigFactory.empty
      .withValue("Mappings", ConfigFactory.parseString(optionalMappings.get).root)

    val columnMappingsConfObjects = TypesafeConfigUtil.getValuesAsConfigListIgnoringKey[com.typesafe.config.ConfigObject](columnMappingObject, "Mappings")
    // Each object needs both "Primary" and "Secondary", or getString throws. If two objects share
    // a Primary name, toMap keeps the later pair.
    val columnMappings: util.Map[String, String] = columnMappingsConfObjects.asScala
      .map(confObject => (confObject.toConfig.getString("Primary"), confObject.toConfig.getString("Secondary"))).toMap.asJava

    if (columnMappings.size == 0)
      throw new ValidationException("At least one mapping needs to be provided")

    val sql = new JoinQueryGenerator(leftTableDescription, rightTableDescription, joinType, columnMappings).getSql
    // The parent step rewrites the table placeholders in the generated SQL.
    super.getSqlToBeExecutedWithTableIdsReplaced(sql)
  }

  private def getTableDescription(filter: TransformFilter, prefix: String): TableDescription = {
    // In an s-interpolated string, $$ becomes a literal dollar sign, so a source named Orders
    // gives the table name "$previousTable[Orders]".
    new TableDescription(s"$$previousTable[${filter.Name}]",
      filter.OutputSchema.fields.map(field => field.name).toSeq.asJava, prefix)
  }
}
