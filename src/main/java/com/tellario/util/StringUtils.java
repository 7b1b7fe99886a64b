package com.tellario.util;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern ALPHA_NUMERIC_WITH_UNDERSCORE = Pattern.compile("[A-Za-z0-9_]+");

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String string) {
        return org.apache.commons.lang3.StringUtils.isBlank(string);
    }

    public static boolean isNullOrEmpty(String string) {
        return org.apache.commons.lang3.StringUtils.isEmpty(string);
    }

    /**
     * True only for a non-empty string of ASCII letters, digits and underscores; false for null.
     */
    public static boolean isAlphaNumericWithUnderscore(String string) {
        return string != null && ALPHA_NUMERIC_WITH_UNDERSCORE.matcher(string).matches();
    }

    /**
     * Consecutive chunks of chunkSize characters; the last one may be shorter.
     */
    public static List<String> splitEqually(String string, int chunkSize) {
        return Splitter.fixedLength(chunkSize).splitToList(string);
    }
}
