/*
 * Reads Spark launcher switches and a list of UDF class names from the application config under
 * "sparkzs.launcher.coreConf". When no configuration context is current, it returns built-in
 * defaults without touching the config. The boolean and long readers pass that same default to
 * ConfigurationManager, so a missing key and a missing context give the same answer. The web base
 * URL accessor instead reads the current principal.
 */
package cloud.prirolix.spark

import com.tellario.aws.configuration.ConfigurationManager
import com.tellario.core.model.SparkWebVersionedBaseUrl
import com.tellario.core.model.identity.BasePrincipal
import com.typesafe.config.ConfigValue

import scala.collection.JavaConversions._

object SparkCoreConfigurationManager_ {

  def isHiveEnabled(): Boolean = {
    val isHiveEnabledDefault: Boolean = false
    // A null context means no configuration is loaded here, so the default is returned instead of
    // querying the app config.
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      isHiveEnabledDefault
    } else {
      ConfigurationManager.getAppConfigBooleanOrElse("sparkzs.launcher.coreConf.isHiveEnabled", isHiveEnabledDefault)
    }
  }

  def isParallelFlowsAllowed(): Boolean = {
    val isParallelFlowsAllowedDefault: Boolean = true
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      isParallelFlowsAllowedDefault
    } else {
      ConfigurationManager.getAppConfigBooleanOrElse("sparkzs.launcher.coreConf.isParallelFlowsAllowed", isParallelFlowsAllowedDefault)
    }
  }

  def isRegisterTempTableForTransform(): Boolean = {
    val isRegisterTempTableForTransformDefault: Boolean = false
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      isRegisterTempTableForTransformDefault
    } else {
      ConfigurationManager.getAppConfigBooleanOrElse("sparkzs.launcher.coreConf.isRegisterTempTableForTransform", isRegisterTempTableForTransformDefault)
    }
  }

  /**
   * The key read ends in isAllowReplaceGlobalTempViewRegistrations, which does not match this
   * method's name.
   */
  def isAllowReplaceTempViewRegistrations(): Boolean = {
    val isAllowReplaceGlobalTempViewRegistrationsDefault: Boolean = false
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      isAllowReplaceGlobalTempViewRegistrationsDefault
    } else {
      ConfigurationManager.getAppConfigBooleanOrElse("sparkzs.launcher.coreConf.isAllowReplaceGlobalTempViewRegistrations", isAllowReplaceGlobalTempViewRegistrationsDefault)
    }
  }

  /**
   * Every leaf value under the udfClasses section is flattened to a string. For example,
   * udfClasses { a = "x.A", b = "y.B" } gives both names, in the iteration order of entrySet.
   */
  def getUdfClassesList(): List[String] = {
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      List.empty
    } else {
      if (ConfigurationManager.getAppConfig.hasPath("sparkzs.launcher.coreConf.udfClasses")) {
        // entrySet holds the recursive keys of the config section with their values; only the values are kept
        ConfigurationManager.getAppConfig.getConfig("sparkzs.launcher.coreConf.udfClasses").entrySet()
          .map((currentConfigObject: java.util.Map.Entry[String, ConfigValue]) => currentConfigObject.getValue.unwrapped().toString)
          .toList
      } else {
        // The empty list is returned when the section is absent, rather than letting getConfig
        // throw.
        List.empty[String]
      }
    }
  }

  // Picked up from the application configs.
  def getCurrentFilterRepoVersionId() : Long = {
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      0L
    } else {
      ConfigurationManager.getAppConfigLongOrElse("sparkzs.launcher.coreConf.currentFilterRepoVersionId", 0L)
    }
  }

  // True unless the application configs explicitly set it to false.
  def isPythonStringReplacementVariablesSupported: Boolean = {
    if (ConfigurationManager.getCurrentConfigurationContext() == null) {
      true
    } else {
      ConfigurationManager.getAppConfigBooleanOrElse("sparkzs.launcher.coreConf.isPythonVariablesSupported", true)
    }
  }

  def getCurrentSparkWebVersionedBaseUrl(): SparkWebVersionedBaseUrl = {
    // The cast throws ClassCastException if the principal's base URL is of another type.
    BasePrincipal.getCurrent.getWebBaseUrl.asInstanceOf[SparkWebVersionedBaseUrl]
  }

}
