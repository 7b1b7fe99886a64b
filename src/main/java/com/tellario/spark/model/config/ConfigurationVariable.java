/*
 * Persistable key/value configuration entries. The base class holds a string key and a string
 * value, and three nested subclasses tie that same pair to an owner id: an instance, a version tag
 * or a consumer app. EntityConfig reads lists of these through getConfigurationKey and
 * getConfigurationValue to resolve substitutions in its config tree.
 * ConfigurationVariableValueForVersionTag is separate: it extends Entity directly and carries only
 * a value plus a configuration id, with no key.
 */
package com.tellario.spark.model.config;

import com.tellario.core.model.Entity;

public class ConfigurationVariable extends Entity {

    private String configurationKey;
    private String configurationValue;

    /**
     * Key and value stay null until the setters run; EntityConfig passes them unchanged into its
     * substitution map.
     */
    public ConfigurationVariable() {}

    public ConfigurationVariable(long id, String key, String value) {
        super(id);
        this.configurationKey = key;
        this.configurationValue = value;
    }

    public String getConfigurationKey() {
        return configurationKey;
    }

    public void setConfigurationKey(String configurationKey) {
        this.configurationKey = configurationKey;
    }

    public String getConfigurationValue() {
        return configurationValue;
    }

    public void setConfigurationValue(String configurationValue) {
        this.configurationValue = configurationValue;
    }

    public static class ConfigurationVariableForInstance extends ConfigurationVariable {

        private long instanceId;

        public ConfigurationVariableForInstance() {}

        /**
         * The owner id comes last, after the key and value.
         */
        public ConfigurationVariableForInstance(long id, String key, String value, long instanceId) {
            super(id, key, value);
            this.instanceId = instanceId;
        }

        public long getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(long instanceId) {
            this.instanceId = instanceId;
        }
    }

    public static class ConfigurationVariableForVersionTag extends ConfigurationVariable {

        private long versionTagId;

        public ConfigurationVariableForVersionTag() {}

        /**
         * Unlike the other subclasses, the owner id comes second, before key and value, so callers
         * must not assume one argument order across the family.
         */
        public ConfigurationVariableForVersionTag(long id, long versionTagId, String key, String value) {
            super(id, key, value);
            this.versionTagId = versionTagId;
        }

        public long getVersionTagId() {
            return versionTagId;
        }

        public void setVersionTagId(long versionTagId) {
            this.versionTagId = versionTagId;
        }
    }

    /**
     * Because it does not extend ConfigurationVariable, it cannot be placed in EntityConfig's
     * variable list and takes no part in substitution resolution.
     */
    public static class ConfigurationVariableValueForVersionTag extends Entity {

        private long configurationId;
        private String configurationValue;

        public ConfigurationVariableValueForVersionTag() {}

        /**
         * The value has no setter, so it is fixed here or left null by the no-arg constructor.
         */
        public ConfigurationVariableValueForVersionTag(Long id, long configurationId, String configurationValue) {
            super(id);
            this.configurationId = configurationId;
            this.configurationValue = configurationValue;
        }

        public long getConfigurationId() {
            return configurationId;
        }

        public void setConfigurationId(long configurationId) {
            this.configurationId = configurationId;
        }

        public String getConfigurationValue() {
            return configurationValue;
        }

    }

    public static class ConfigurationVariableForConsumerApp extends ConfigurationVariable {

        private long consumerAppId;

        public ConfigurationVariableForConsumerApp() {}

        public ConfigurationVariableForConsumerApp(long id, String key, String value, long consumerAppId) {
            super(id, key, value);
            this.consumerAppId = consumerAppId;
        }

        public long getConsumerAppId() {
            return consumerAppId;
        }

        public void setConsumerAppId(long consumerAppId) {
            this.consumerAppId = consumerAppId;
        }

    }
}
