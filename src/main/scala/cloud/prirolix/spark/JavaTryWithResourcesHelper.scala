package cloud.prirolix.spark

import scala.util.control.NonFatal

/**
  * Wrap resources with a close statement and make sure resources are closed.
  */
object JavaTryWithResourcesHelper {

  /**
    * Try to execute user code on the provided resource and then close the resource.
    * Throw any exception if 'f' fails
    *
    * @param r - resource on which user code 'f' will be executed.
    * @param f - User code which will be executed on resource 'r'
    * @tparam T - Type of the Resource to be used.
    *           We expect this to be any AutoCloseable class
    * @tparam V - Return type of User's code
    * @return - Any value returned by user's code
    */
  def withResources[T <: AutoCloseable, V](r: => T)(f: T => V): V = {
    // The by-name resource is evaluated exactly once. If creating it fails, that failure
    // propagates and nothing is closed.
    val resource = r
    require(resource != null, "resource is null")
    var exception: Throwable = null
    try {
      f(resource)
    } catch {
      case NonFatal(e) =>
        exception = e
        throw e
    } finally {
      closeAndAddSuppressed(exception, resource)
    }
  }

  /**
    * Close the resource. If an initial exception is given, any non-fatal exception thrown by close()
    * is added to it as a suppressed exception
    *
    * @param e        - Initial exception which led to the call for close(), or null
    * @param resource - Resource to be closed
    */
  private def closeAndAddSuppressed(e: Throwable, resource: AutoCloseable): Unit = {
    // With a pending failure, close errors are attached to it as suppressed, so the original
    // exception is the one rethrown. Otherwise a close error propagates directly.
    if (e != null) {
      try {
        resource.close()
      } catch {
        case NonFatal(suppressed) => e.addSuppressed(suppressed)
      }
    } else {
      resource.close()
    }
  }
}
