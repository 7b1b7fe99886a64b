/*
 * Checks that ValidateTableIdentifiers accepts queries reading only t_a, t_b and in-scope WITH
 * names, and throws ValidationException for any other table read in a subquery, in a WITH
 * definition or outside a WITH name's scope.
 */
package org.apache.spark.sql.catalyst

import com.tellario.core.model.ValidationException
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class SparkSqlParserTest {

  private val allowedTables = Seq("t_a", "t_b")

  @Test
  def acceptsQueryOverAllowedTablesAndItsOwnCtes(): Unit = {
    // T_A passes because names are lowercased before they are compared, and c is skipped as a WITH
    // name.
    SparkSqlParser.ValidateTableIdentifiers(
      "WITH c AS (SELECT id FROM T_A) SELECT * FROM c JOIN t_b ON c.id = t_b.id WHERE t_b.x IN (SELECT x FROM t_a)",
      allowedTables)
    // The definition of d reads c, which is in scope because it is defined earlier.
    SparkSqlParser.ValidateTableIdentifiers(
      "WITH c AS (SELECT * FROM t_a), d AS (SELECT * FROM c) SELECT * FROM d WHERE id IN (SELECT id FROM c)",
      allowedTables)
  }

  @Test
  def refusesQueryReadingAnotherTableInASubquery(): Unit = {
    assertThrows(classOf[ValidationException], () =>
      SparkSqlParser.ValidateTableIdentifiers("SELECT * FROM t_a WHERE x IN (SELECT x FROM secret)", allowedTables))
  }

  @Test
  def refusesQueryReadingAnotherTableInACte(): Unit = {
    assertThrows(classOf[ValidationException], () =>
      SparkSqlParser.ValidateTableIdentifiers("WITH c AS (SELECT * FROM secret) SELECT * FROM c", allowedTables))
  }

  @Test
  def refusesTheTableOfAWithNameWhereThatNameIsNotInScope(): Unit = {
    // The definition sees only names defined before it, so its FROM secret reads the real table.
    assertThrows(classOf[ValidationException], () =>
      SparkSqlParser.ValidateTableIdentifiers("WITH secret AS (SELECT * FROM secret) SELECT * FROM secret", allowedTables))
    // The WITH inside derived table s scopes secret to that subquery, so the outer join reads the
    // table.
    assertThrows(classOf[ValidationException], () =>
      SparkSqlParser.ValidateTableIdentifiers(
        "SELECT * FROM (WITH secret AS (SELECT * FROM t_a) SELECT * FROM secret) s JOIN secret ON s.id = secret.id",
        allowedTables))
  }
}
