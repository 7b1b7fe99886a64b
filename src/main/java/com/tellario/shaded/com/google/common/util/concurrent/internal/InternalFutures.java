package com.tellario.shaded.com.google.common.util.concurrent.internal;

/**
 * Static access to {@link InternalFutureFailureAccess#tryInternalFastPathGetFailure()} from other
 * packages.
 */
public final class InternalFutures {
  /**
   * Lets other packages reach the protected method; the result may be null.
   */
  public static Throwable tryInternalFastPathGetFailure(InternalFutureFailureAccess future) {
    return future.tryInternalFastPathGetFailure();
  }

  private InternalFutures() {}
}
