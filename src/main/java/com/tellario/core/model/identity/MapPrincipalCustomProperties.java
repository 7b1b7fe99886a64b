package com.tellario.core.model.identity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * PrincipalCustomProperties kept in a map. Null values are stored too, so a key set to null still
 * shows among the property names.
 */
public class MapPrincipalCustomProperties implements PrincipalCustomProperties {

    private final Map<String, Object> properties = new HashMap<>();

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public Collection<String> getPropertyNames() {
        return properties.keySet();
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public void removeProperty(String key) {
        properties.remove(key);
    }
}
