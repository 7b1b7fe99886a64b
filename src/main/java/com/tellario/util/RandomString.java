package com.tellario.util;

import org.apache.commons.lang3.RandomStringUtils;

import java.util.Locale;

public class RandomString {

    private static final int CODE_LENGTH = 10;

    /**
     * A lower-case alphanumeric code starting with a letter, so it can be part of, or start, a
     * database identifier.
     */
    public static String getRandomCode() {
        return (RandomStringUtils.randomAlphabetic(1) + RandomStringUtils.randomAlphanumeric(CODE_LENGTH - 1))
                .toLowerCase(Locale.ROOT);
    }
}
