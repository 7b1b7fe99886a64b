/*
 * Entity configuration typed PROJECT that records a root DAG context id. Both constructors apply
 * the PROJECT type, and the full one also parses the JSON through EntityConfig.
 */
package com.tellario.spark.model.config;

import com.tellario.core.model.enrollment.EntityTypeEnum;

public class EntityConfigForRootDAGContext extends EntityConfig {

    private long rootDAGContextId;

    public EntityConfigForRootDAGContext() {
        this.entityTypeEnum = EntityTypeEnum.PROJECT;

    }

    /**
     * The first argument is the config's own entity id, and the second is the owning context id.
     */
    public EntityConfigForRootDAGContext(Long entityConfigForRootDAGContextConfigId, long rootDAGContextId, String entityConfigJson) {
        super(entityConfigForRootDAGContextConfigId, entityConfigJson,EntityTypeEnum.PROJECT);
        this.rootDAGContextId = rootDAGContextId;
    }

    public long getRootDAGContextId() {
        return rootDAGContextId;
    }

    public void setRootDAGContextId(long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

}
