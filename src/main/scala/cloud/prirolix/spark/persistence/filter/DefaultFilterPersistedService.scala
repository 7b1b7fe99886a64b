/*
 * Builds the persisted filters for the current websocket operation and stores them on the current
 * principal, so later lookups in the same operation reuse them. The result merges three sources:
 * filters from projects that proxy-mapping filters point to, filters at the current version, and
 * unsaved filters carried in the current message. Later sources override earlier ones by id. get
 * and getAsPersistedFilter read through initAndGetForCurrentWSOperation.
 */
package cloud.prirolix.spark.persistence.filter

import java.util.concurrent.TimeUnit
import java.util.function.Function

import cloud.prirolix.spark.filter.core.Filter
import cloud.prirolix.spark.filter.persisted.{FilterPersisted, ProxyMappingFilterPersisted}
import cloud.prirolix.spark.launcher.config.JaywayJsonPathResolver
import cloud.prirolix.spark.launcher.LauncherBasePrincipalHelper
import cloud.prirolix.spark.writer.PersistedFilterCollectionOverJsonInputStream
import cloud.prirolix.spark.writer.PersistedFilterCollectionOverJsonString
import com.tellario.core.model.{ErrorCodeConstants, ErrorCodes}
import com.tellario.core.model.SparkWebVersionedBaseUrl
import com.tellario.core.model.identity.{BasePrincipal, BasePrincipalHelper}
import com.tellario.core.model.ws.messaging.Models
import com.tellario.spark.model.exec.ws.messaging.WSMessageCarryingUnsavedFilters
import com.tellario.spark.web.client.{DAGContextClient, DAGResourceClient}
import com.tellario.util.StringUtils
import com.google.common.cache.{Cache, CacheBuilder}

import scala.collection.immutable.HashMap
import scala.collection.JavaConverters._

class DefaultFilterPersistedService extends FilterPersistedService {
  /**
   * Shared by message filters keyed by operations key and version filters keyed by version id. It
   * holds up to 10000 entries, each expiring after ten minutes unused.
   */
  private val _persistedFiltersCache: Cache[String, Map[BigInt, FilterPersisted]] =
    CacheBuilder.newBuilder.maximumSize(10000).expireAfterAccess(10, TimeUnit.MINUTES).build()
  private val _filtersCache: Cache[String, Filter] = CacheBuilder.newBuilder.maximumSize(10000).expireAfterAccess(10, TimeUnit.MINUTES).build()

  override def initAndGetForCurrentWSOperation(): Map[BigInt, FilterPersisted] = {
    val currentPrincipal: BasePrincipal = BasePrincipal.getCurrent
    val currentWSPersistedFiltersKey: String = LauncherBasePrincipalHelper.getCurrentWsPersistedFiltersKey
    // When the principal already holds the map for this operation, it is returned as is and no web
    // client is called.
    if (currentPrincipal.hasProperty(currentWSPersistedFiltersKey)) {
      currentPrincipal.getProperty(currentWSPersistedFiltersKey).asInstanceOf[Map[BigInt, FilterPersisted]]
    } else {
      val filtersOnOperationsKey: Map[BigInt, FilterPersisted] = getFiltersOnCurrentMessage
      val filtersOnVersion: Map[BigInt, FilterPersisted] = getFiltersAtCurrentVersion()
      // Ids of all data projects, used to check that each proxy target still exists.
      val allDataProjects = new DAGContextClient().getDataProjects().asScala.map(dagContext => dagContext.getId)
      // Takes the distinct ProxiedToRootDAGContextId values of proxy-mapping filters, skips the
      // current root context id, and loads each remaining project's filters from its own versioned
      // URL. For example, values 7, 7 and 9 under root 9 load project 7 once.
      val filtersOfProjectsThatAreProxiedList = filtersOnVersion
        .filter(_._2.isInstanceOf[ProxyMappingFilterPersisted])
        .map(_._2.asInstanceOf[ProxyMappingFilterPersisted])
        .filter({
          filter: ProxyMappingFilterPersisted =>
            filter.Options.contains("ProxiedToRootDAGContextId")
        })
        .map(filter => filter.Options("ProxiedToRootDAGContextId"))
        .toList
        .distinct
        .map(projectId => projectId.toLong)
        .filter(projectId => projectId != LauncherBasePrincipalHelper.getCurrentRootDAGContextId)
        .filter(projectId => projectId != null)
        .filter(projectId => {
          // A target missing from the project list aborts the whole build with an error that names
          // the project id.
          if (!allDataProjects.contains(projectId)) {
            // Filter has been detached from Project.
            throw ErrorCodes.prepareException(ErrorCodeConstants.DATA_PROJECT_CANNOT_BE_PROXIED_TO, projectId.toString)
          } else {
            allDataProjects.contains(projectId)
          }
        })
        .map(
          projectId => getFiltersAtCurrentVersion(new SparkWebVersionedBaseUrl(BasePrincipal.getCurrent().getWebBaseUrl(), projectId, null, null))
        )
        .filter(filterMap => filterMap.nonEmpty)
      // Merges the proxied projects' maps left to right, so a later project's filter replaces an
      // earlier one with the same id.
      val filtersOfProjectsThatAreProxied = {
        if (filtersOfProjectsThatAreProxiedList.nonEmpty)
          filtersOfProjectsThatAreProxiedList
            .reduce((x1, x2) => {
              x1 ++ x2
            })
        else
          Map.empty[BigInt, FilterPersisted]
      }
      // The order sets precedence: for an equal id, a message filter beats a version filter, which
      // beats a proxied project's filter.
      val persistedFilters = filtersOfProjectsThatAreProxied ++ filtersOnVersion ++ filtersOnOperationsKey
      currentPrincipal.setProperty(currentWSPersistedFiltersKey, persistedFilters)
      persistedFilters
    }
  }

  override def getAsPersistedFilter[T <: FilterPersisted](id: BigInt): T = {
    // A missing id gives null. The cast to T is unchecked, so a wrong type only shows up where the
    // caller uses the result.
    get(id).orNull.asInstanceOf[T]
  }

  override def get(id: BigInt): Option[FilterPersisted] = {
    initAndGetForCurrentWSOperation().get(id)
  }

  private def getFiltersOnCurrentMessage: Map[BigInt, FilterPersisted] = {
    val currentMessage = BasePrincipalHelper.getCurrentWSMessage
    val webSocketMessageBody: Models.WebSocketMessageBody = currentMessage.getWebSocketMessageBody
    // Only message bodies that carry unsaved filters contribute; any other body gives an empty
    // map.
    webSocketMessageBody match {
      case messageCarrying: WSMessageCarryingUnsavedFilters => {
        val currentOperationsKey: String = BasePrincipalHelper.getCurrentWSMessageOperationsKey
        // Parsed once per operations key and reused until it expires. A null or empty encoded
        // string caches an empty map.
        val keyVal: Map[BigInt, FilterPersisted] = _persistedFiltersCache.asMap
          .computeIfAbsent(
            currentOperationsKey,
            new Function[String, Map[BigInt, FilterPersisted]] {
              override def apply(t: String): Map[BigInt, FilterPersisted] = {
                val filterCollectionString: String =
                  messageCarrying.getFilterCollectionAsEncodedJSONString
                if (StringUtils.isNullOrEmpty(filterCollectionString))
                  new HashMap[BigInt, FilterPersisted]
                else
                  new PersistedFilterCollectionOverJsonString(
                    filterCollectionString,
                    new JaywayJsonPathResolver()
                  ).map(filterPersisted => filterPersisted.Id -> filterPersisted).toMap
              }
            }
          )
        keyVal
      }
      case _ => {
        // You get filters from version and project
        Map[BigInt, FilterPersisted]()
      }
    }
  }

  private def getFiltersAtCurrentVersionCached: Map[BigInt, FilterPersisted] = {
    val currentVersion = BasePrincipalHelper.getCurrentVersion
    // Draft versions are loaded fresh each time; other versions are cached by version id.
    if (currentVersion.isDraft) {
      getFiltersAtCurrentVersion()
    } else {
      _persistedFiltersCache.asMap.computeIfAbsent(currentVersion.getId.toString, new Function[String, Map[BigInt, FilterPersisted]] {
        override def apply(t: String): Map[BigInt, FilterPersisted] = {
          getFiltersAtCurrentVersion()
        }
      })
    }
  }

  /**
   * With no URL, the client uses its no-argument constructor; a versioned URL reads another
   * project's filters. When ids repeat in the stream, the last filter is kept.
   */
  private def getFiltersAtCurrentVersion(webBaseUrl: SparkWebVersionedBaseUrl = null): Map[BigInt, FilterPersisted] = {
    val dagResourceClient: DAGResourceClient = {
      if (webBaseUrl == null)
        new DAGResourceClient()
      else
        new DAGResourceClient(webBaseUrl)
    }
    val inputStream = dagResourceClient.getDAGFiltersForVersion()
    val filterCollection =
      new PersistedFilterCollectionOverJsonInputStream(
        inputStream,
        new JaywayJsonPathResolver()
      )
    filterCollection.map(filterPersisted => filterPersisted.Id -> filterPersisted).toMap
  }

  override def getByName(name: String): Option[FilterPersisted] = ???
}
