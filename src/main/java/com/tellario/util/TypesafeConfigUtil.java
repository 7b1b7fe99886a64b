/*
 * Reads Typesafe Config objects into plain Java lists and maps, and prepares keys and release
 * numbers for use in config paths.
 */
package com.tellario.util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigUtil;
import com.typesafe.config.ConfigValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TypesafeConfigUtil {

    public static <T> List<T> getValuesAsListIgnoringKey(Config config, String configKey) {
        // A missing path yields a new empty list, and a non-object value at the path makes
        // getObject throw. The unchecked cast lets a wrong T fail only where elements are used.
        if (config.hasPath(configKey)) {
            return
                    config.getObject(configKey).values().stream()
                            .map(configValue -> (T) configValue.unwrapped())
                            .collect(Collectors.toList());
        }
        return new ArrayList<T>();
    }

    public static <T extends ConfigValue> List<T> getValuesAsConfigListIgnoringKey(Config config, String configKey) {
        if (config.hasPath(configKey)) {
            return new ArrayList<T>(
                    config.getObject(configKey).values().stream()
                            .map(configValue -> (T) configValue)
                            .collect(Collectors.toList())
            );
        }
        return new ArrayList<T>();
    }

    public static Map<String, String> getMapFromConfig(ConfigObject configObject) {

        return configObject.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        o -> (String) ((ConfigValue) o.getValue()).unwrapped()));
    }


    public static String  quoteKey(String strKey) {
      // Quotes are added first and then escaped, so key a becomes "\"a\"", a path element whose
      // name itself contains quotes.
      return ConfigUtil.quoteString(wrapInQuotes(strKey));
    }

    public static String wrapInQuotes(String string) {
        return "\"" + string + "\"";
    }

    public static String  getQuotedReleaseNumber(String releaseNumber) {
       // A dot would split a path into elements, so 1.2 comes back wrapped in quotes while 12
       // stays bare.
       return (releaseNumber.contains(".")) ? ConfigUtil.quoteString(releaseNumber) : releaseNumber;
    }

    public static boolean isQuoted(String releaseNumber) {
        // A lone quote character passes both checks; an empty string returns false.
        return releaseNumber.startsWith("\"") && releaseNumber.endsWith("\"") ;
    }
}
