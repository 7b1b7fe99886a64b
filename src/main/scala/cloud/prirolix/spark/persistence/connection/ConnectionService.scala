/*
 * Looks up a data connection through the abstract get and derives from it an option map and a
 * Spark format name. Both derived methods return null when get returns null, so callers must check
 * for null.
 */
package cloud.prirolix.spark.persistence.connection

import com.tellario.spark.model.connection.DataConnection

import scala.collection.JavaConverters._

trait ConnectionService {
  def get(connectionKey: String): DataConnection;
  /**
   * Fields with no connection type field are dropped. When two fields share a key name, the later
   * one overwrites the earlier in the map.
   */
  def getConnectionOptions(connectionKey: String): Map[String, String] = {
    val dataConnection: DataConnection = get(connectionKey)
    if (dataConnection == null) null
    else
      dataConnection.getConnectionFields.asScala
        .filter(
          dataConnectionField => dataConnectionField.getConnectionTypeField != null
        )
        .map(
          dataConnectionField =>
            (dataConnectionField.getConnectionTypeField.getKeyName,
             dataConnectionField.getConnectionFieldValue)
        )
        .toMap[String, String]
  }
  def getSparkFormat(connectionKey: String): String = {
    val dataConnection: DataConnection = get(connectionKey)
    if (dataConnection == null) null
    else dataConnection.getConnectionType.getSparkFormat
  }
}
