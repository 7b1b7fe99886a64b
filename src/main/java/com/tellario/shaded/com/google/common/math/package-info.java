/**
 * Makes parameters in this package non-null by default and flags ignored return values.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
package com.tellario.shaded.com.google.common.math;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;
