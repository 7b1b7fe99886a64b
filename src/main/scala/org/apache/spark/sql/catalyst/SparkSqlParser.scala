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
    * well, that is not one of allowedTables or a name its own WITH clauses define. Names are
    * compared case-insensitively, as Spark resolves them.
    */
  def ValidateTableIdentifiers(sql: String, allowedTables: Seq[String]): Unit = {
    val plans = allPlans(CatalystSqlParser.parsePlan(sql))
    val cteNames = plans.collect { case w: UnresolvedWith => w.cteRelations.map(_._1.toLowerCase) }.flatten.toSet
    val allowed = allowedTables.map(_.toLowerCase).toSet ++ cteNames
    val notAllowed = plans.collect { case r: UnresolvedRelation => r.multipartIdentifier.mkString(".") }
      .filterNot(table => allowed.contains(table.toLowerCase)).distinct
    if (notAllowed.nonEmpty)
      throw new ValidationException(s"The sql reads the tables ${notAllowed.mkString(", ")} that it is not allowed to read. Only ${allowedTables.mkString(", ")} can be read")
  }

  // The plan with its children, expression subqueries and CTE definitions, recursively.
  private def allPlans(plan: LogicalPlan): Seq[LogicalPlan] = {
    val cteDefinitions = plan match {
      case w: UnresolvedWith => w.cteRelations.map(_._2)
      case _ => Seq.empty
    }
    plan +: (plan.children ++ plan.subqueries ++ cteDefinitions).flatMap(allPlans)
  }
}
