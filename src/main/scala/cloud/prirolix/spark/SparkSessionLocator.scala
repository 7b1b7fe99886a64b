package cloud.prirolix.spark

import java.util.concurrent.Callable

import cloud.prirolix.scala.logging.SparkAlphaLazyLogging
import com.tellario.util.StringUtils
import com.google.common.cache.{Cache, CacheBuilder}
import org.apache.spark.sql.SparkSession

/**
  * Simple object to encapsulate API for SparkSessionLocator
  *
  * Spark Session is stored as a Guava cache keyed by the current session key,
  * falling back to "__default" when no key is available
  *
  */
private[spark] object SparkSessionLocator extends SparkAlphaLazyLogging {
  /**
   * One session per session key. No size or expiry limit is set on the builder.
   */
  private val _activeSessions: Cache[String, SparkSession] = CacheBuilder.newBuilder().build()

  /**
    * Clears the current session if it exists
    *
    * @return - True if session exists and is cleared, False otherwise
    */
  def clearCurrentSession(): Boolean = {
    // Acts on Spark's active session for this thread, not on the cached entries.
    if (SparkSession.getActiveSession.isDefined) {
      SparkSession.clearActiveSession()
      true
    } else false
  }

  /**
    * Default method for creating a new SparkSession if one was not defined
    *
    * @return - Newly created SparkSession
    */
  private def createAndGetNewSparkSession: SparkSession = {
    var builder: SparkSession.Builder = SparkSession.builder()
    // Read from a JVM system property, not an environment variable.
    val isLocalDevStr = System.getProperty("isLocalDev")
    // Setting master string to "local" if this is running on local laptop.
    // Otherwise the runtime env defines the master.
    if ("true".equalsIgnoreCase(isLocalDevStr)) builder = builder.master("local[*]")
    builder = builder.appName("Spark App")
    val sparkSession: SparkSession = builder.getOrCreate()
    sparkSession
  }

  /**
    * Creates a new Spark Session if it doesn't exist for the current key, or else returns the existing one
    *
    * @return - SparkSession
    */
  def createOrGetCurrentSparkSession(): SparkSession = {
    // Each key gets newSession() of the default session. SQL config and temp views are separate
    // per key, while the SparkContext is shared.
    val newSparkSessionCreator = new Callable[SparkSession]() {
      override def call(): SparkSession = {
        val newKeySpecificSparkSession: SparkSession = SparkSession.getDefaultSession.getOrElse(createAndGetNewSparkSession).newSession()
        newKeySpecificSparkSession
      }
    }

    // Guava runs the loader at most once per key; concurrent callers for the same key wait for its
    // result.
    _activeSessions.get(currentSessionKey, newSparkSessionCreator)
  }

  /**
    * Returns the current Spark-Session if present. Otherwise returns null
    *
    * @return - SparkSession if it exists, null otherwise
    */
  def currentSparkSessionIfPresent: SparkSession = {
    // Returns null without creating a session.
    _activeSessions.getIfPresent(currentSessionKey)
  }

  /**
    * Method to get the key for current Spark session
    *
    * @return - Current session key, or "__default" if it is null or empty
    */
  private def currentSessionKey: String = {
    val currentSessionKey = SparkSessionWrapper.getCurrentSessionKey
    val currentSessionKeyFallBackToDefault = if (!StringUtils.isNullOrEmpty(currentSessionKey)) currentSessionKey
    else "__default"
    currentSessionKeyFallBackToDefault
  }

  def stopSparkSession(): Unit = {
    val currentSparkSession = SparkSessionLocator.currentSparkSessionIfPresent
    if (currentSparkSession != null) {
      logger.info("Stopping Spark Session for key: {}", currentSessionKey)
      // Stopping a session stops the shared SparkContext, so every cached entry is dropped.
      currentSparkSession.stop()
      _activeSessions.invalidateAll()
    }
  }

}
