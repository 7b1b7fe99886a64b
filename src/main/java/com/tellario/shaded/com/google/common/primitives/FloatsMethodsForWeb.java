/*
 * An empty package-private abstract class, marked GWT-compatible with emulated set to true.
 */
package com.tellario.shaded.com.google.common.primitives;

import com.tellario.shaded.com.google.common.annotations.GwtCompatible;

@GwtCompatible(emulated = true)
abstract class FloatsMethodsForWeb {}
