package cloud.prirolix.scala.logging

import com.typesafe.scalalogging.Logger
import org.slf4j.LoggerFactory

/**
  * Scala trait which can be used to add logging into classes
  */
trait SparkAlphaLazyLogging {

  /**
   * Transient and lazy, so the logger is never serialized with the object and is rebuilt on first
   * use after deserialization.
   */
  @transient
  protected lazy val logger : Logger = Logger(LoggerFactory.getLogger(this.getClass.getName))

}
