/*
 * An empty package-private abstract class, marked GWT-compatible with emulated set to true.
 */
package com.tellario.shaded.com.google.common.util.concurrent;

import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

@GwtCompatible(emulated = true)
abstract class GwtFuturesCatchingSpecialization {}
