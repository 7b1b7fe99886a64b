package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Transforms a value, possibly computing it asynchronously.
 */
@FunctionalInterface
@GwtCompatible
public interface AsyncFunction<I, O> {
  /**
   * Returns an output {@code Future} to use in place of the given {@code input}.
   *
   * @throws Exception if the {@code Future} can't be produced
   */
  ListenableFuture<O> apply(@Nullable I input) throws Exception;
}
