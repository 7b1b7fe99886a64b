/*
 * Loads a class by name through this class's own class loader, builds an instance and calls a
 * named method on it with one String argument, as a step of a flow. executeInternal drives the
 * whole path. findConstructor matches the class's public constructors against a table of supported
 * parameter lists and returns the longest match with its arguments, or a pair of nulls after
 * logging an error. Progress and error messages from the loaded class come back through callback
 * objects passed to its constructor, which forward them to logProgress and logError.
 */
package cloud.prirolix.spark.filter

import java.lang.reflect.Constructor
import java.util.function.{BiConsumer, Consumer}

import cloud.prirolix.spark.filter.core._
import org.apache.commons.lang3.tuple.ImmutablePair
import com.tellario.core.model.{ErrorCodeConstants, ErrorCodes}
import com.tellario.spark.model.exec.FilterProgressStatus
import com.tellario.util.ExceptionUtil
import org.apache.commons.lang3.tuple
import org.apache.spark.sql.SparkSession
import cloud.prirolix.spark.SparkSessionLocator, cloud.prirolix.scala.logging.SparkAlphaLazyLogging

/**
 * ClassName is the class to load, Method is the method to call, and Arguments is passed unchanged
 * as that method's only argument.
 */
case class JarActionFlowFilter(id: BigInt, name: String,
                               private[spark] val parentFlows: Seq[Flow],
                               private[spark] val Arguments: String, private[spark] val ClassName: String,
                          private[spark] val Method: String)
  extends FlowFilter(id = id, name = name, parentFlows = parentFlows) with SparkAlphaLazyLogging {
  override def ParentNodes: Seq[Filter] = Parents

  override def executeInternal(): Unit = {
    // Initialization Code
    lazy val spark = SparkSessionLocator.createOrGetCurrentSparkSession()

    val paramTypes: Class[String] = classOf[String]

    val classLoader = getClass.getClassLoader
    val runClass: Class[_] = try {
      // Passing true runs the class's static initializers. Only ClassNotFoundException is caught:
      // it records an error and ends the step without running anything.
      Class.forName(ClassName, true, classLoader)
    } catch {
      case classNotFoundException: ClassNotFoundException =>
        addError(ErrorCodes.prepareException(ErrorCodeConstants.JAR_FLOW_FILTER_CUSTOM_CLASS_NOT_FOUND, ClassName))
        return
    }

    val constructors = runClass.getConstructors()

    // Set to 1 when any public constructor takes exactly one SparkSession parameter. It only
    // changes the log text and does not affect which constructor is chosen.
    var sparkSessionIdentifier = 0

    // Marks whether some constructor takes the SparkSession as its only parameter
    constructors.foreach(
      constructor => {
        val paramsSize = constructor.getParameterTypes.length

        constructor.getParameterTypes.foreach(
          parameterType => {
            if (parameterType == classOf[SparkSession] && paramsSize == 1) {
              sparkSessionIdentifier = 1
            }
          }
        )
      }
    )

    val sparkSessionIdentifierText = sparkSessionIdentifier match {
      case 0 => "not"
      case 1 => ""
    }

    logger.info("Spark Session {} required for Jar to be executed", sparkSessionIdentifierText: Any)

    // Execution
    logger.info("JAR Task has started")
    logger.warn("Parameters passed to the Jar task will be handled in the JarApp.")

    val agentProgressLogger = new Consumer[String] {
      override def accept(progressMessage: String): Unit = {
        logProgress(FilterProgressStatus.FLOW_EXECUTION_INFO_MESSAGE,
          ImmutablePair.of("message_error", progressMessage): tuple.Pair[String, AnyRef])
      }
    }

    val agentErrorLogger = new BiConsumer[String, Throwable] {
      override def accept(errorMessage: String, t: Throwable): Unit = {
        logError(FilterProgressStatus.FLOW_EXECUTION_FAILED, t, errorMessage)
      }
    }

    // The keys are arrays, which compare by reference, so findConstructor matches them with
    // sameElements. Parameter order must match exactly; (Consumer, SparkSession) would not match.
    val constructorsToTry: Map[Array[Class[_]], Array[AnyRef]] = Map(
      Array[Class[_]](classOf[SparkSession]) -> Array[AnyRef](spark),
      Array[Class[_]](classOf[SparkSession], classOf[Consumer[String]], classOf[BiConsumer[String, Throwable]]) -> Array[AnyRef](spark, agentProgressLogger, agentErrorLogger),
      Array[Class[_]](classOf[Consumer[String]], classOf[BiConsumer[String, Throwable]]) -> Array[AnyRef](agentProgressLogger, agentErrorLogger),
      Array[Class[_]](classOf[Consumer[String]]) -> Array[AnyRef](agentProgressLogger)
    )

    val (constructorToInvoke, constructorParams) = findConstructor(runClass, constructorsToTry)
    // A null constructor means findConstructor has already logged the failure.
    if (constructorToInvoke == null) return
    val jarApp = constructorToInvoke.newInstance(constructorParams: _*)
    try {
      // getDeclaredMethod only finds a method declared on this class itself, not an inherited one,
      // and it must take exactly one String.
      val methodToInvoke = runClass.getDeclaredMethod(Method, paramTypes)
      // The return value is discarded. Exceptions thrown inside the method arrive wrapped in
      // InvocationTargetException and are not caught here.
      methodToInvoke.invoke(jarApp, Seq[AnyRef](Arguments): _*)
    } catch {
      case noSuchMethodException: NoSuchMethodException => {
        val methodNotFoundException = ErrorCodes.prepareException(ErrorCodeConstants.JAR_FLOW_FILTER_CUSTOM_CLASS_METHOD_NOT_FOUND, Method, runClass.getCanonicalName)
        logError(FilterProgressStatus.FLOW_EXECUTION_FAILED, methodNotFoundException,
          ExceptionUtil.getExceptionReadableMessage(methodNotFoundException))
      }
    }
  }

  /**
   * Example: a class with constructors () and (SparkSession, Consumer, BiConsumer) matches both,
   * and the three-parameter one wins with (spark, progress logger, error logger). A class with
   * only (String) matches none.
   */
  def findConstructor(runClass: Class[_], constructorsToTry: Map[Array[Class[_]], Array[AnyRef]]): (Constructor[_], Array[AnyRef]) = {
    // Prefer the supported constructor with the most parameters
    val matchedConstructors = runClass.getConstructors
      .filter(constructor => {
        val parameterTypes = constructor.getParameterTypes
        // A no-arg constructor is always accepted even though it is not in the table.
        parameterTypes.length == 0 || constructorsToTry.exists(mapElement => mapElement._1.sameElements(parameterTypes))
      })
      .sortWith(_.getParameterTypes.length > _.getParameterTypes.length)

    if (matchedConstructors.isEmpty) {
      val constructorNotFoundException = ErrorCodes.prepareException(ErrorCodeConstants.JAR_FLOW_FILTER_CUSTOM_CLASS_CONSTRUCTOR_NOT_FOUND, runClass.getCanonicalName)
      logError(FilterProgressStatus.FLOW_EXECUTION_FAILED, constructorNotFoundException,
        ExceptionUtil.getExceptionReadableMessage(constructorNotFoundException))
      (null, null)
    } else {
      val constructorToInvoke = matchedConstructors.head
      // The no-arg case has no table entry, so getOrElse supplies empty arguments.
      val constructorParams = constructorsToTry.filter(mapElement =>
        mapElement._1.sameElements(constructorToInvoke.getParameterTypes)).headOption.map(_._2).getOrElse(Array.empty[AnyRef])
      (constructorToInvoke, constructorParams)
    }
  }
}
