package com.tellario.core.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigRenderOptions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * JSON, Config and Base64 conversions. Jackson failures are rethrown unchecked.
 */
public class SerDeHelper {

    /**
     * Ignores unknown properties, since the JSON read here may carry derived getters of the
     * writing side.
     */
    public static ObjectMapper createObjectMapper() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * The mapper of the websocket messages and logs: like createObjectMapper, and it also writes
     * beans without properties instead of failing.
     */
    public static ObjectMapper createObjectMapperV2() {
        return createObjectMapper()
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static String toJson(Object object) {
        return writeValueAsString(object);
    }

    public static String writeValueAsString(Object object) {
        try {
            return createObjectMapperV2().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T readValue(String json, Class<T> clazz) {
        try {
            return createObjectMapperV2().readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Config convertJsonToConfig(String json) {
        return ConfigFactory.parseString(json);
    }

    public static String convertConfigToJson(ConfigObject configObject) {
        return configObject.render(ConfigRenderOptions.concise());
    }

    public static String convertConfToJsonFormat(Config config) {
        return convertConfigToJson(config.root());
    }

    /**
     * A String is encoded as its own UTF-8 text; any other object as its JSON.
     */
    public static String getBase64Encoded(Object object) {
        return Base64.getEncoder().encodeToString(getBytes(object));
    }

    public static String getBase64EncodedURLSafe(Object object) {
        return Base64.getUrlEncoder().encodeToString(getBytes(object));
    }

    /**
     * Accepts both the standard and the URL-safe alphabet, with or without padding. For String the
     * decoded text is returned, otherwise the decoded JSON is bound to clazz. Input that is not
     * Base64 throws IllegalArgumentException.
     */
    public static <T> T fromBase64Encoded(String base64Encoded, Class<T> clazz) {
        String standardAlphabet = base64Encoded.replace('-', '+').replace('_', '/');
        String decoded = new String(Base64.getDecoder().decode(standardAlphabet), StandardCharsets.UTF_8);
        if (clazz == String.class) {
            return clazz.cast(decoded);
        }
        return readValue(decoded, clazz);
    }

    private static byte[] getBytes(Object object) {
        String text = object instanceof String ? (String) object : writeValueAsString(object);
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
