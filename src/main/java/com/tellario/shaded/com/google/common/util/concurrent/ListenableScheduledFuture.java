package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.Beta;
import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

import java.util.concurrent.ScheduledFuture;

/**
 * A {@link ScheduledFuture} that is {@link ListenableFuture}.
 */
@Beta
@GwtCompatible
public interface ListenableScheduledFuture<V>
    extends ScheduledFuture<V>, ListenableFuture<V> {}
