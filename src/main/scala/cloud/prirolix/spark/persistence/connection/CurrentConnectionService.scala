/*
 * Passes every lookup to the ConnectionService bound in the Guice injector, asking for the
 * provider again on each call, so the binding is resolved at call time.
 */
package cloud.prirolix.spark.persistence.connection

import cloud.prirolix.spark.GuiceInjectorFactory
import com.tellario.spark.model.connection.DataConnection

object CurrentConnectionService extends ConnectionService {
  def getCurrent: ConnectionService =
    GuiceInjectorFactory.getInjector
      .getProvider[ConnectionService](classOf[ConnectionService])
      .get()
  override def get(connectionKey: String): DataConnection = {
    getCurrent.get(connectionKey)
  }
}
