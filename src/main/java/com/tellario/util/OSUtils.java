/*
 * Reports whether the JVM runs on Windows, as Commons Lang detects it.
 */
package com.tellario.util;

import org.apache.commons.lang3.SystemUtils;

public class OSUtils {

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }
}
