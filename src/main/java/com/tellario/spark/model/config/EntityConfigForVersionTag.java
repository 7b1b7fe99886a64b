/*
 * Entity configuration typed VERSIONTAG that records a root DAG context id. Both constructors set
 * that type, and the full one parses the JSON through EntityConfig.
 */
package com.tellario.spark.model.config;

import com.tellario.core.model.enrollment.EntityTypeEnum;

public class EntityConfigForVersionTag extends EntityConfig {

    private long rootDAGContextId;

    public EntityConfigForVersionTag() {
        this.entityTypeEnum = EntityTypeEnum.VERSIONTAG;

    }

    /**
     * Takes a primitive id, which Long.valueOf boxes because the superclass constructor expects a
     * Long.
     */
    public EntityConfigForVersionTag(long entityConfigId, long rootDAGContextId, String entityConfigJson) {

        super(Long.valueOf(entityConfigId), entityConfigJson,EntityTypeEnum.VERSIONTAG);
        this.rootDAGContextId = rootDAGContextId;

    }

    public long getRootDAGContextId() {
        return rootDAGContextId;
    }

    public void setRootDAGContextId(long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

}
