/*
 * Entity configuration typed CONSUMERAPP and linked to a consumer app by id. Both constructors set
 * the type, and the full one also parses the JSON through EntityConfig.
 */
package com.tellario.spark.model.config;

import com.tellario.core.model.enrollment.EntityTypeEnum;

public class EntityConfigForConsumerApp extends EntityConfig {

    private long consumerAppId;

    public EntityConfigForConsumerApp() {
        this.entityTypeEnum = EntityTypeEnum.CONSUMERAPP;
    }

    /**
     * The first argument becomes the entity id and the JSON is merged by the superclass before the
     * app id is stored.
     */
    public EntityConfigForConsumerApp(Long projectConfigId, long consumerAppId, String projectConfigJson) {
        super(projectConfigId, projectConfigJson,EntityTypeEnum.CONSUMERAPP);
        this.consumerAppId = consumerAppId;

    }

    public long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }

}
