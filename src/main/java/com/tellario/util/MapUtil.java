/*
 * Turns a string map into one flat string and back. Each entry becomes key, "%%%", value, and
 * entries are joined with "###"; fromString splits in the reverse order.
 */
package com.tellario.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class MapUtil {

    private static String keyValueSeparator = "%%%";
    private static String itemSeparator = "###";

    public static String toString(Map<String, String> map) {
        return map.entrySet()
                .stream()
                .map(stringStringEntry ->
                        stringStringEntry.getKey() + keyValueSeparator + stringStringEntry.getValue())
                .collect(Collectors.joining(itemSeparator));
    }

    public static Map<String, String> fromString(String mapAsString) {
        if (mapAsString == null) {
            return new HashMap<>();
        }
        // Empty chunks are dropped, and the -1 limit keeps an empty value, so "a%%%1###b%%%" gives
        // {a=1, b=""}. A repeated key makes toMap throw IllegalStateException.
        return Arrays.stream(mapAsString.split(itemSeparator))
                .filter(s -> !s.isEmpty())
                .map(s -> s.split(keyValueSeparator, -1))
                .collect(Collectors.toMap(o -> o[0], o -> o[1]));
    }

    public static void main(String[] args) {
    }

}
