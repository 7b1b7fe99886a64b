package com.tellario.core.model;

import org.apache.commons.text.StringSubstitutor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the resource bundle com/tellario/core/model/StringResources.properties. A key that
 * is not in the bundle gives back the key itself, so building a message never throws.
 */
public class StringResources {
    private static final Logger logger = LogManager.getLogger(StringResources.class);

    private static final String BUNDLE_NAME = "com.tellario.core.model.StringResources";

    /**
     * Positional arguments fill {0}, {1}, ... as in MessageFormat; without arguments the message
     * is returned as written.
     */
    public static String getString(String key, Object... args) {
        String message = getMessage(key);
        if (args == null || args.length == 0) {
            return message;
        }
        return MessageFormat.format(message, args);
    }

    /**
     * Named values fill ${name} placeholders; placeholders without a value are left as written.
     */
    public static String getString(String key, Map<String, Object> namedArgs) {
        String message = getMessage(key);
        if (namedArgs == null) {
            return message;
        }
        return new StringSubstitutor(namedArgs).replace(message);
    }

    /**
     * The key of an enum constant's default message, e.g. "LogMessageType.SPARK_CORE". Has no side
     * effects, so enum constructors may call it.
     */
    public static String getEnumDefaultMessageKey(Enum<?> enumConstant) {
        return enumConstant.getDeclaringClass().getSimpleName() + "." + enumConstant.name();
    }

    private static String getMessage(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            logger.warn("No message found for the key " + key);
            return key;
        }
    }
}
