/*
 * Stores a SQL step as its Id, name, type, parent Ids and SQL text. It can be built from a live
 * SqlStep or read from a FilterPersistedReader, and ToFilter rebuilds the live step.
 */
package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import cloud.prirolix.spark.{SqlStep, TransformFilter}

case class SqlStepPersisted(
    override val Id: BigInt,
    override val Name: String,
    override val Type: String,
    override val Parents: Seq[BigInt],
    val Sql: String,
    override val Props: Map[String, String] = Map("x" -> "0", "y" -> "0")
) extends FilterPersisted(
      Id,
      Name,
      Type,
      Parents,
      Props
    ) {

  /**
   * Each parent Id is resolved in order, so the rebuilt sources follow the Parents order.
   */
  def ToFilter(): SqlStep = {
    new SqlStep(
      Id,
      Name,
      Parents.map(source => {
        CurrentFilterService.getAs[TransformFilter](source)
      }),
      Sql
    )
  }

  def this(sqlStep: SqlStep) =
    this(
      sqlStep.Id,
      sqlStep.Name,
      "Sql",
      sqlStep.sources.map(_.Id),
      sqlStep.sql
    )

  /**
   * Type is fixed to "Sql" here rather than read, so any stored Type value is ignored.
   */
  def this(reader: FilterPersistedReader) =
    this(
      reader.readAsBigInt("Id"),
      reader.readAsString("Name"),
      "Sql",
      reader.readAsBigIntSeq("Parents"),
      reader.readAsString("Sql"),
      reader.readAsOptionalMap("Props")
    )
}
