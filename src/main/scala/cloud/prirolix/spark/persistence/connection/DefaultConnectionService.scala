/*
 * Loads all data connections from the web client, resolves JSON paths in every field value, and
 * serves lookups by connection key from a Guava cache. get derives the cache key from the current
 * principal's web base URL and fills that entry through getAllConnections on a miss. An unknown
 * key gives null.
 */
package cloud.prirolix.spark.persistence.connection

import java.util.concurrent.TimeUnit
import java.util.function.Function

import cloud.prirolix.spark.launcher.config.JaywayJsonPathResolver
import com.tellario.core.model.WebBaseUrl
import com.tellario.core.model.identity.BasePrincipal
import com.tellario.spark.model.connection.DataConnection
import com.tellario.spark.web.client.DataConnectionClient
import com.google.common.cache.{Cache, CacheBuilder}

import scala.collection.JavaConverters._

class DefaultConnectionService extends ConnectionService {
  /**
   * Holds at most 1000 URL entries; an entry unused for 60 seconds is dropped and reloaded on its
   * next access.
   */
  private val _connectionsCache: Cache[Integer, Map[String, DataConnection]] =
    CacheBuilder
      .newBuilder()
      .maximumSize(1000)
      .expireAfterAccess(60, TimeUnit.SECONDS)
      .build()

  override def get(connectionKey: String): DataConnection = {
    val webBaseUrl = BasePrincipal.getCurrent.getWebBaseUrl
    // Connections are cached per web base URL
    val cacheKey: Integer = webBaseUrl.hashCode
    // The loader runs only when the key has no live entry; otherwise the cached map is reused
    // unchanged.
    val connections: Map[String, DataConnection] = _connectionsCache.asMap
      .computeIfAbsent(
        cacheKey,
        new Function[Integer, Map[String, DataConnection]] {
          override def apply(t: Integer): Map[String, DataConnection] = {
            getAllConnections(webBaseUrl)
          }
        }
      )

    val connection = connections.get(connectionKey)
    if (connection.isEmpty) null else connection.get
  }

  private def getAllConnections(webBaseUrl: WebBaseUrl): Map[String, DataConnection] = {
    val dataConnectionClient = new DataConnectionClient
    val allDataConnections =
      dataConnectionClient.getAllDataConnections()
    // Field values are rewritten in place before the map is built, so cached connections already
    // hold resolved values.
    replaceJsonPathsInConnectionFieldValues(allDataConnections)
    // If two connections share a connection key, the later one in the list wins.
    allDataConnections.asScala
      .map(
        dataConnection =>
          Tuple2(dataConnection.getConnectionKey, dataConnection)
      )
      .toMap
  }

  private def replaceJsonPathsInConnectionFieldValues(
    allDataConnections: java.util.List[DataConnection]
  ): Unit = {
    val jsonPathResolver: JaywayJsonPathResolver =
      new JaywayJsonPathResolver()
    allDataConnections.forEach(dataConnection => {
      dataConnection.getConnectionFields.forEach(connectionField => {
        connectionField.setConnectionFieldValue(
          jsonPathResolver
            .resolveJsonPaths(connectionField.getConnectionFieldValue)
        )
      })
    })
  }
}
