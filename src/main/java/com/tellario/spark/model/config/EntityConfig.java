/*
 * Holds an entity's configuration as a Typesafe Config tree, tagged with an entity type. JSON
 * passed in is parsed and overlaid on the current tree. JSON read back out is rendered only after
 * substitutions in the tree are resolved against the attached ConfigurationVariable list.
 * Subclasses fix the entity type in their constructors and add their own owner id.
 */
package com.tellario.spark.model.config;

import com.tellario.core.model.Entity;
import com.tellario.core.model.enrollment.EntityTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityConfig extends Entity {

    @JsonIgnore
    protected EntityTypeEnum entityTypeEnum;

    /**
     * Starts as an empty tree so the first setEntityConfigJson has a fallback to merge onto. It is
     * hidden from JSON, which sees the tree only through getEntityConfigJson.
     */
    @JsonIgnore
    protected Config entityConfig = ConfigFactory.empty();

    protected List<? extends ConfigurationVariable> configurationVariables;

    public EntityConfig() {}

    /**
     * The field initializer has already set an empty tree before this runs, so the parsed JSON
     * merges onto nothing.
     */
    public EntityConfig(Long entityConfigId, String entityConfigJson, EntityTypeEnum entityTypeEnum) {

        super(entityConfigId);

        setEntityConfigJson(entityConfigJson);

        this.entityTypeEnum = entityTypeEnum;

    }

    public EntityTypeEnum getEntityTypeEnum() {
        return entityTypeEnum;
    }

    public void setEntityTypeEnum(EntityTypeEnum entityTypeEnum) {
        this.entityTypeEnum = entityTypeEnum;
    }

    /**
     * Builds a fresh resolved view on each call and leaves the stored tree untouched. Variable
     * keys are read as Typesafe path expressions, and a later duplicate key overwrites an earlier
     * one. For example, a tree {url = ${db.host}} with variable db.host=h1 yields url = "h1". A
     * substitution found in neither tree makes resolveWith throw. With a null list, the raw tree
     * is returned unresolved.
     */
    public Config getEntityConfig() {
        Map<String, String> map = new HashMap<>();
        if (configurationVariables != null) {
            configurationVariables.stream()
            .forEach(conf -> map.put(conf.getConfigurationKey(), conf.getConfigurationValue()));
            Config configKeys = ConfigFactory.parseMap(map, "configurationVariables");
            return entityConfig.resolveWith(configKeys);
        }
        return entityConfig;
    }

    public void setEntityConfig(Config entityConfig) {
        this.entityConfig = entityConfig;
    }

    public List<? extends ConfigurationVariable> getConfigurationVariables() {
        return configurationVariables;
    }

    public void setConfigurationVariables(List<? extends ConfigurationVariable> configurationVariables) {
        this.configurationVariables = configurationVariables;
    }

    /**
     * Goes through getEntityConfig, so the JSON shows resolved values. Concise options drop
     * comments and origin data, and formatted adds indentation.
     */
    public String getEntityConfigJson() {
        return getEntityConfig().root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    /**
     * The merge keeps old keys the new JSON lacks. For example, existing {a:1,b:2} plus "{a:3}"
     * becomes {a:3,b:2}, so repeated calls accumulate rather than replace. Null input is ignored.
     */
    public void setEntityConfigJson(String entityConfigJson) {
        if(entityConfigJson!=null) {
        setEntityConfig(ConfigFactory.parseString(entityConfigJson).withFallback(entityConfig));
        }
    }

}
