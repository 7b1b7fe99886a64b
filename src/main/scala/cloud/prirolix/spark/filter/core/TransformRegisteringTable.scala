/*
 * Mixin contracts for filters: transforms that name a table to register, and filters that generate
 * SQL for a given database engine type.
 */
package cloud.prirolix.spark.filter.core

import cloud.prirolix.spark.launcher.config.SparkCoreConfigurationManager
import com.tellario.core.model.DBEngineType

trait TransformRegisteringTable {
  def getTableName(): String

  /**
   * Defaults to a global configuration flag, so every implementor follows the same setting unless
   * it overrides this method.
   */
  def isRegisterTempTable():Boolean = SparkCoreConfigurationManager.isRegisterTempTableForTransform
}

trait PushDownSqlGeneratingTransformFilter {
  def getSqlTableExpressions(dbEngineType: DBEngineType): String
}

trait SqlGeneratingActionFilter {
  def getSqlUpsertExpression(DBEngineType: DBEngineType):String
}
