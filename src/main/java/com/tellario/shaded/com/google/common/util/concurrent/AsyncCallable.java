package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.Beta;
import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

/**
 * Computes a result to be used to complete a {@link ListenableFuture}. The result can itself be a
 * {@code ListenableFuture}.
 */
@FunctionalInterface
@Beta
@GwtCompatible
public interface AsyncCallable<V> {
  /**
   * Returns a {@code ListenableFuture} whose result is to be used. An exception thrown while
   * producing it is used to complete the resulting {@code Future}.
   */
  ListenableFuture<V> call() throws Exception;
}
