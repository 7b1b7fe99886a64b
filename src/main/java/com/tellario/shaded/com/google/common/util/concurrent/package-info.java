/**
 * Flags ignored return values and makes parameters in this package non-null by default.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
package com.tellario.shaded.com.google.common.util.concurrent;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;
