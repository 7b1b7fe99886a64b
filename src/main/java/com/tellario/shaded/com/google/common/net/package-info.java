/**
 * Makes parameters in this package non-null by default for nullness checkers.
 */
@ParametersAreNonnullByDefault
package com.tellario.shaded.com.google.common.net;

import javax.annotation.ParametersAreNonnullByDefault;
