package org.apache.spark.sql.catalyst

import com.tellario.core.model.ValidationException
import org.apache.spark.sql.catalyst.analysis.UnresolvedRelation
import org.apache.spark.sql.catalyst.parser.CatalystSqlParser
import org.apache.spark.sql.catalyst.plans.logical.{LogicalPlan, UnresolvedWith}

/**
  * Checks SQL against the tables it may read, using Spark's own SQL parser.
  */
object SparkSqlParser {

  /**
    * Parses the sql and throws a ValidationException when it reads any table, in subqueries as
    * well, that is not one of allowedTables or a name that a WITH clause defines where that name
    * is seen. Names are compared case-insensitively, as Spark resolves them.
    */
  def ValidateTableIdentifiers(sql: String, allowedTables: Seq[String]): Unit = {
    val allowed = allowedTables.map(_.toLowerCase).toSet
    val notAllowed = readTables(CatalystSqlParser.parsePlan(sql), Set.empty)
      .filterNot(table => allowed.contains(table.toLowerCase)).distinct
    if (notAllowed.nonEmpty)
      throw new ValidationException(s"The sql reads the tables ${notAllowed.mkString(", ")} that it is not allowed to read. Only ${allowedTables.mkString(", ")} can be read")
  }

  // The tables that the plan, its children and expression subqueries read, recursively, other than
  // the WITH names in scope. As in Spark, a WITH definition sees only the names defined before it,
  // so a definition that names itself reads the table of that name, and the query sees them all.
  private def readTables(plan: LogicalPlan, cteNames: Set[String]): Seq[String] = plan match {
    case w: UnresolvedWith =>
      val namesInScope = w.cteRelations.scanLeft(cteNames)((names, cte) => names + cte._1.toLowerCase)
      w.cteRelations.zip(namesInScope).flatMap { case ((_, definition), names) => readTables(definition, names) } ++
        readTables(w.child, namesInScope.last)
    case r: UnresolvedRelation =>
      val table = r.multipartIdentifier.mkString(".")
      if (cteNames.contains(table.toLowerCase)) Seq.empty else Seq(table)
    case _ => (plan.children ++ plan.subqueries).flatMap(readTables(_, cteNames))
  }
}
