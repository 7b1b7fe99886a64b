/*
 * Wraps a text message as a core info log message and sends it through the default singleton
 * broker.
 */
package cloud.prirolix.spark.filter.core

import com.tellario.core.model.Messaging.SingletonBroker
import com.tellario.spark.model.exec.ExecutionLog.SparkCoreLogMessage

object Publisher {
  def publishSparkCoreInfoMessage(message:String): Unit = {
    SingletonBroker.DEFAULT.sendMessage(SparkCoreLogMessage.newSparkCoreInfoMessage(message))
  }
}
