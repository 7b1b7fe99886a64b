/*
 * An empty abstract subclass of AbstractFuture, marked GWT-compatible and emulated, with no
 * members of its own.
 */
package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

@GwtCompatible(emulated = true)
abstract class GwtFluentFutureCatchingSpecialization<V> extends AbstractFuture<V> {}
