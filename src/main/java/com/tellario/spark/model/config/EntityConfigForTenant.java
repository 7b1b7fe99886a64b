/*
 * Tenant-typed entity configuration with no owner id beyond the entity's own id. Both constructors
 * set the TENANT type.
 */
package com.tellario.spark.model.config;

import com.tellario.core.model.enrollment.EntityTypeEnum;

public class EntityConfigForTenant extends EntityConfig {

    public EntityConfigForTenant() {
        this.entityTypeEnum = EntityTypeEnum.TENANT;

    }
    public EntityConfigForTenant(Long entityConfigForTenantId, String entityConfigForTenantJson) {
        super(entityConfigForTenantId, entityConfigForTenantJson,EntityTypeEnum.TENANT);
    }

}
