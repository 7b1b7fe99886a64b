/*
 * Holds an instance's name, description, code, type, tenant id and SWLH strategy. The type and
 * strategy are kept as enums but are also exposed through numeric accessors that convert using the
 * enums' valueOf(int) lookups. Both constructors start the strategy as NONE, and only a positive
 * code replaces it. The strategy's enum accessors are hidden from Jackson, so JSON carries the
 * strategy as its integer code.
 */
package com.tellario.core.model.org;

import com.tellario.core.model.Entity;
import com.tellario.core.model.enrollment.EnrollmentEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class Instance extends Entity implements EnrollmentEntity {

    private String name;
    private InstanceType instanceType;
    private String description;
    private String instanceCode;
    private Long tenantId;
    private SWLHStrategy swlhStrategy;

    public Instance() {
        this.swlhStrategy = SWLHStrategy.NONE;
    }

    /**
     * instanceType is a short code widened to int for InstanceType.valueOf, so 1 gives Client and
     * an unknown code gives a null type.
     */
    public Instance(Long id, String instanceName, short instanceType, String instanceDescription, Integer swlhStrategy,
        String instanceCode, Long tenantId) {
        super(id);
        this.name = instanceName;
        this.instanceType = InstanceType.valueOf(instanceType);
        this.description = instanceDescription;
        this.instanceCode = instanceCode;
        this.tenantId = tenantId;
        this.swlhStrategy = SWLHStrategy.NONE;
        // Null, zero or negative codes keep NONE, while 5, for example, becomes
        // PER_INSTANCE_PER_CONSUMER_APP_TYPE.
        if (null != swlhStrategy && swlhStrategy > 0) {
            this.setSwlhStrategyValue(swlhStrategy);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InstanceType getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(InstanceType instanceType) {
        this.instanceType = instanceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the package-private value directly and narrows it to short, and a null type makes this
     * throw.
     */
    public short getInstanceTypeShort() {
        return (short) this.instanceType.value;
    }

    public void setInstanceTypeShort(short instanceTypeShort) {
        this.instanceType = InstanceType.valueOf(instanceTypeShort);
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    @JsonIgnore
    public SWLHStrategy getSwlhStrategy() {
        return swlhStrategy;
    }

    @JsonIgnore
    public void setSwlhStrategy(SWLHStrategy swlhStrategy) {
        this.swlhStrategy = swlhStrategy;
    }

    public Integer getSwlhStrategyValue() {
        SWLHStrategy swlhStrategy = getSwlhStrategy();

        // A null strategy, as left by setting an unknown code such as 4, is reported as NONE's
        // code 0.
        if (swlhStrategy == null) {
            return SWLHStrategy.NONE.getValue();
        }
        return swlhStrategy.getValue();
    }

    public void setSwlhStrategyValue(Integer swlhStrategy) {
        setSwlhStrategy(SWLHStrategy.valueOf(swlhStrategy));

    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
