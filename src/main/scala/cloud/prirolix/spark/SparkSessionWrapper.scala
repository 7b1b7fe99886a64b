package cloud.prirolix.spark

import com.tellario.aws.configuration.{ConfigurationContext, ConfigurationManager}
import com.tellario.core.model.identity.{BasePrincipal, BasePrincipalHelper}

/**
  * Wrapper class which can be used for a Try With Resource block which will ensure that
  * the operation specific temp views are auto-cleaned for a Spark Session
  *
  *
  * This class is a wrapper around Spark Session resource to ensure that any temp views that were created
  * by the code block that runs after creating an object of this resource are cleaned up as soon as that code block
  * execution ends.
  *
  * For example:
  * {{{
  *   val sparkSessionWrapperResource = new SparkSessionWrapper()
  *   JavaTryWithResourcesHelper.withResources(sparkSessionWrapperResource ) {
  *      sparkSessionWrapperResource => {
  *        // Some operations
  *      x = a + b
  *      // Perform computation
  *      {
  *        // Temporary table for the operation
  *        activeSparkSession.catalog.createTempView(operationSpecificTempViewName)
  *        }
  *      val y = x * b
  *      }
  *   }
  * }}}
  *
  * Once code control exits the scope where sparkSessionWrapperResource was being used (either normally or because of an exception),
  * the sparkSessionWrapperResource.close() method is automatically called which cleans up the TempView
  */
class SparkSessionWrapper() extends AutoCloseable {
  /**
   * Drops every temporary view whose name starts with the current operations prefix, compared
   * case-insensitively. Does nothing when no session is cached for the current key.
   */
  override def close(): Unit = {
    val activeSparkSession = SparkSessionLocator.currentSparkSessionIfPresent

    if (activeSparkSession != null) {
      val tempViewsCreatedInThisOperation =
        activeSparkSession.catalog
          .listTables()
          .collect()
          .filter(table =>
            table.isTemporary &&
              table.name.toLowerCase.startsWith(
                SparkSessionWrapper.getOperationsSpecificTempViewNamePrefix.toLowerCase))
          .map(t => t.name)

      tempViewsCreatedInThisOperation
        .foreach {
          tempView => {
            activeSparkSession.catalog.dropTempView(tempView)
          }
        }
    }
  }

}

object SparkSessionWrapper {
  def getCurrentSessionKey: String = {
    BasePrincipal.getCurrent.getWebBaseUrl.getSessionString
  }

  def getCurrentOperationsKey: String = {
    BasePrincipalHelper.getCurrentWSMessageOperationsKey
  }

  /**
   * Example: operations key "op-1", filter "f", id 7, resolution key "r-2" gives "t_op_1_f_7_r_2".
   */
  def getOperationsSpecificTempViewName(id: BigInt, uniqueFilterResolutionKey: String, filterName: String): String = {
    // Temp view name built from the operations prefix, filter name, ID and resolution key, with '-' replaced by '_'
    s"${getOperationsSpecificTempViewNamePrefix}_${filterName}_${id}_${uniqueFilterResolutionKey}".replace("-", "_")
  }

  private def getOperationsSpecificTempViewNamePrefix: String =
    s"t_${getOperationsSpecificTempViewUniquePrefix}".replace("-", "_")

  private def getOperationsSpecificTempViewUniquePrefix: String = {
    // A null operations key becomes "null" instead of throwing
    String.valueOf(getCurrentOperationsKey)
  }

  /**
   * Call on the parent thread. Both values are read from the calling thread and passed to the
   * child.
   */
  def threadLocalsForChildThreadOperation: (ConfigurationContext, BasePrincipal) =
    (ConfigurationManager.getCurrentConfigurationContext(), BasePrincipal.getCurrent)

  def executeChildThreadOperation[T](methodToExecuteInParallel: T => Unit,
                                     methodParam: T,
                                     threadLocals: (ConfigurationContext, BasePrincipal) ): Unit = {
    // Clears any context the executing thread still carries before installing the parent's.
    ConfigurationManager.removeConfigurationContext()

    // The ConfigurationContext is set before BasePrincipal.getCurrent is referenced.
    if (threadLocals._1 != null) {
      ConfigurationManager.setConfigurationContext(threadLocals._1)
    }

    try {
      // Expects no principal left over on this thread. The check only runs when assertions are
      // enabled.
      assert(BasePrincipal.getCurrent == null)
      BasePrincipal.setCurrentPrincipal(threadLocals._2)

      // Temp views the task creates under this operations key are dropped when it ends, even if it
      // throws.
      JavaTryWithResourcesHelper.withResources(new cloud.prirolix.spark.SparkSessionWrapper()) {
        sparkSessionWrapper => {
          methodToExecuteInParallel(methodParam)
        }
      }
    } finally {
      // Both are cleared so this thread keeps neither the principal nor the context after the
      // task.
      BasePrincipal.removeCurrentPrincipal()
      ConfigurationManager.removeConfigurationContext()
    }
  }

}
