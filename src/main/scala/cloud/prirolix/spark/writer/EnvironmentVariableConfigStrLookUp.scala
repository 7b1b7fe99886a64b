package cloud.prirolix.spark.writer

import cloud.prirolix.scala.logging.SparkAlphaLazyLogging
import org.apache.commons.lang3.text.StrLookup
import java.net.URL
import com.typesafe.config.ConfigFactory
import com.typesafe.config.Config
import com.tellario.spark.model.exec.ExecutionLog.SparkCoreLogMessage
import com.tellario.core.model.Messaging.SingletonBroker

/**
 * This class implements Apache StrLookup using the Typesafe Config class
 * The config is loaded from the given URL and its values are placed under the "env" path
 */
class EnvironmentVariableConfigStrLookUp[V](envVariableConfigPath : String) extends StrLookup[V] with SparkAlphaLazyLogging {
  
  /**
   * A null or blank path gives an empty config, so every lookup misses. Loaded values sit under
   * "env", so keys must start with "env.".
   */
  val config = if(envVariableConfigPath != null && !envVariableConfigPath.trim().isEmpty()) {
    ConfigFactory.empty()
    .withValue("env", ConfigFactory.parseURL(new URL(envVariableConfigPath)).root())
  } else {
    ConfigFactory.empty()
  }
  
  override def lookup(key : String) : String = {
    if(key == null || "".equals(key)) {
      return ""
    }
    
    if(config.hasPath(key)) {
      // getString throws if the path holds an object rather than a single value.
      return config.getString(key)
    }
    
    val errorMessage = s"Key ${key} not found in the environment variable config. Returning an empty string" 
    
    // A missing key is reported and logged but does not fail. It is treated as an empty string.
    SingletonBroker.DEFAULT.sendMessage(SparkCoreLogMessage.newSparkCoreInfoMessage(errorMessage))
    logger.error(errorMessage)
    return ""
  }
  
}
