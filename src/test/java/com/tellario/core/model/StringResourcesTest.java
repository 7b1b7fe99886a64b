/*
 * Checks StringResources and its bundle. Named ${...} values are filled from a map, and ErrorCodes
 * fills positional arguments. An unknown key is returned as it is. The bundle must also hold a
 * message for every key the code builds.
 */
package com.tellario.core.model;

import com.tellario.core.model.context.DAGContextType;
import com.tellario.spark.model.exec.FilterProgressStatus;
import com.tellario.spark.model.exec.LogMessageType;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringResourcesTest {

    @Test
    void fillsNamedValues() {
        Map<String, Object> values = new HashMap<>();
        values.put("consumerAppCode", "app9");
        values.put("SWLHP_ID", 42);

        String message = StringResources.getString(LogMessageType.AGENT_PROCESS_ATTACH_COMPLETED.getMessageKey(), values);

        assertTrue(message.contains("app9") && message.contains("42"), message);
        // No ${ left in the text means every placeholder found a value in the map.
        assertTrue(!message.contains("${"), message);
    }

    @Test
    void fillsPositionalArgumentsOfErrorCodes() {
        assertTrue(ErrorCodes.getError(4031L, "com.example.Missing").getMessage().contains("com.example.Missing"));
    }

    @Test
    void unknownKeyGivesBackTheKey() {
        assertEquals("NO_SUCH_KEY", StringResources.getString("NO_SUCH_KEY", new HashMap<>()));
    }

    @Test
    void everyKeyTheCodeAsksForHasAMessage() throws IllegalAccessException {
        ResourceBundle bundle = ResourceBundle.getBundle("com.tellario.core.model.StringResources");
        // getFields lists public fields only. Each static long among them needs a bundle key such
        // as ERROR_CODE_4031 for the value 4031.
        for (Field field : ErrorCodeConstants.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == long.class) {
                assertTrue(bundle.containsKey("ERROR_CODE_" + field.getLong(null)), field.getName());
            }
        }
        // Each constant of the three enums is mapped to its key through getEnumDefaultMessageKey,
        // and every one of those keys must be in the bundle.
        Stream.of(FilterProgressStatus.values(), LogMessageType.values(), DAGContextType.values())
                .flatMap(Stream::of)
                .forEach(constant -> assertTrue(bundle.containsKey(StringResources.getEnumDefaultMessageKey(constant)), constant.name()));
        Stream.of("NULL_CHECK_FAILED_VALIDATION_MESSAGE", "REF_CHECK_FAILED_VALIDATION_MESSAGE",
                "DATA_TYPE_CHECK_FAILED_VALIDATION_MESSAGE", "PREVIEW_AGI_INSTANCE", "PREVIEW_AGI_INSTANCE_DESCRIPTION")
                .forEach(key -> assertTrue(bundle.containsKey(key), key));
    }
}
