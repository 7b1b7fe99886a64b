package com.tellario.shaded.com.google.common.util.concurrent.internal;

/**
 * Future implementations may extend this class to expose their failure without blocking on the
 * future.
 */
public abstract class InternalFutureFailureAccess {
  /**
   * Protected, so only subclasses create instances, and the class holds no state.
   */
  protected InternalFutureFailureAccess() {}

  /** Returns possibly null failure without blocking. */
  protected abstract Throwable tryInternalFastPathGetFailure();
}
