/*
 * Converts a Java string map into an immutable Scala `Map` for Java callers.
 */
package cloud.prirolix.spark.persistence.filter

import scala.collection.JavaConverters._

object FilterPersistedHelperForJava {
  def toScalaMap(javaMap : java.util.Map[String, String]) = {
    javaMap.asScala.toMap
  }
}
