/*
 * Default conversions for entities between object, Map, JSON and Typesafe Config, with JSON as the
 * common form; fromConfig reverses toConfig by rendering the Config back to JSON and deserializing
 * it.
 */
package com.tellario.core.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.typesafe.config.Config;

import java.io.IOException;
import java.util.Map;

public interface BaseCoreEntity {
    default Map<String,Object> toMap(){
        // Built fresh here, not through SerDeHelper.createObjectMapper.
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> props = mapper.convertValue(this, Map.class);
        return props;
    }
    default String toJson(){
        return SerDeHelper.toJson(this);
    }
    default Config toConfig(){
        return SerDeHelper.convertJsonToConfig(toJson());
    }
    static <T> T fromConfig(Config dbConfig, Class<T> clazz){
        String strJson = SerDeHelper.convertConfigToJson(dbConfig.root());
        ObjectMapper mapper = SerDeHelper.createObjectMapper();
        try {
            return mapper.readValue(strJson, clazz);
        } catch (IOException e) {
            // Parse failures become unchecked RuntimeExceptions wrapping the IOException.
            throw new RuntimeException(e);
        }
    }
}
