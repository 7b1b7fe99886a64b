/*
 * A named, untyped property store attached to a principal; callers read values back by key and
 * cast them.
 */
package com.tellario.core.model.identity;

import java.util.Collection;

public interface PrincipalCustomProperties {

    public abstract Object getProperty(String key);
    public abstract Collection<String> getPropertyNames();
    public abstract void setProperty(String key, Object value);
    public abstract void removeProperty(String key);
}
