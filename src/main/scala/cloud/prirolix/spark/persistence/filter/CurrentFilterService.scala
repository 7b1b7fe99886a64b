/*
 * Forwards filter lookups to the FilterService bound in the Guice injector and manages the
 * principal's current filter resolution key around nested resolutions. initSubResolution saves the
 * key on a per-thread stack and removes it. completeSubResolution pops that stack and restores a
 * non-null saved key, so the two calls must be paired on the same thread. clearResolution drops
 * the key without touching the stack.
 */
package cloud.prirolix.spark.persistence.filter

import cloud.prirolix.spark.GuiceInjectorFactory
import cloud.prirolix.spark.filter.core.Filter
import com.tellario.core.model.identity.BasePrincipal

import scala.collection.concurrent
import scala.collection.mutable.ArrayStack
import scala.reflect.runtime.universe._

object CurrentFilterService extends FilterService {
  /**
   * Each thread has its own stack of saved keys. A null entry marks a level that had no key, which
   * keeps pushes and pops balanced.
   */
  private val resolutionKey: ThreadLocal[ArrayStack[String]] =
    ThreadLocal.withInitial[ArrayStack[String]](() => new ArrayStack[String]())

  def getCurrent: FilterService =
    GuiceInjectorFactory.getInjector
      .getProvider[FilterService](classOf[FilterService])
      .get()
  override def getAs[T <: Filter: TypeTag](name: String): T = {
    getCurrent.getAs[T](name)
  }

  override def getAs[T <: Filter: TypeTag](id: BigInt): T = {
    getCurrent.getAs[T](id)
  }

  override def initAndGetForCurrentWSOperation(): concurrent.Map[BigInt, Filter] = getCurrent.initAndGetForCurrentWSOperation()

  /**
   * Saves the current resolution key and removes it, so the nested resolution starts without one.
   * If no key is set, an empty marker is saved so the paired completion restores nothing.
   */
  def initSubResolution(): Unit = {
    val currentPrincipal = BasePrincipal.getCurrent
    if (currentPrincipal.hasProperty("spark.core.current_filter_resolution_key")) {
      val priorResolutionKey = currentPrincipal.getProperty("spark.core.current_filter_resolution_key").asInstanceOf[String]
      resolutionKey.get().push(priorResolutionKey)
      currentPrincipal.removeProperty("spark.core.current_filter_resolution_key")
    } else {
      resolutionKey.get().push(null)
    }
  }

  def completeSubResolution(): Unit = {
    // An unmatched call finds the stack empty and does nothing. A popped null leaves the principal
    // without a key.
    if (!resolutionKey.get.isEmpty) {
      val priorResolutionKey: String = resolutionKey.get().pop()
      if (priorResolutionKey != null) {
        val currentPrincipal = BasePrincipal.getCurrent
        currentPrincipal.setProperty("spark.core.current_filter_resolution_key", priorResolutionKey)
      }
    }
  }

  def clearResolution(): Unit = {
    val currentPrincipal = BasePrincipal.getCurrent
    if (currentPrincipal.hasProperty("spark.core.current_filter_resolution_key")) {
        currentPrincipal.removeProperty("spark.core.current_filter_resolution_key")
    }
  }
}
