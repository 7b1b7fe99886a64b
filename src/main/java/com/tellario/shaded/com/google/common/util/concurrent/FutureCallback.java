package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A callback for accepting the results of a {@link
 * com.tellario.shaded.com.google.common.util.concurrent.ListenableFuture ListenableFuture}.
 */
@GwtCompatible
public interface FutureCallback<V> {
  /**
   * Invoked with the result of the {@code Future} computation when it is successful.
   */
  void onSuccess(@Nullable V result);

  /** Invoked when a {@code Future} computation fails or is canceled. */
  void onFailure(Throwable t);
}
