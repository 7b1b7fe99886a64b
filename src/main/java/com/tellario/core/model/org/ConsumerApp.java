/*
 * Holds a consumer application's code, key, name, description, owning instance id and type, with
 * its id kept by the Entity base. The type is stored as a ConsumerAppType but can also be read and
 * written as its integer code. Callers that deal in stored codes can use the Value accessors,
 * while others work with the enum directly.
 */
package com.tellario.core.model.org;

import com.tellario.core.model.Entity;
import com.tellario.core.model.enrollment.EnrollmentEntity;

public class ConsumerApp extends Entity implements EnrollmentEntity {
    private String consumerAppCode;

    private Long instanceId;

    private String consumerAppKey;

    private String name;

    private String description;

    private ConsumerAppType consumerAppType;

    public ConsumerApp() {
    }

    /**
     * The id goes to the Entity constructor, and every other argument is stored as given, with no
     * checks.
     */
    public ConsumerApp(Long consumerAppId, String code, Long instanceId, String key, String name, String description,
        ConsumerAppType consumerAppType) {
        super(consumerAppId);
        this.consumerAppCode = code;
        this.instanceId = instanceId;
        this.consumerAppKey = key;
        this.name = name;
        this.description = description;
        this.consumerAppType = consumerAppType;
    }

    public String getConsumerAppCode() {
        return consumerAppCode;
    }

    public void setConsumerAppCode(String consumerAppCode) {
        this.consumerAppCode = consumerAppCode;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }

    public String getConsumerAppKey() {
        return consumerAppKey;
    }

    public void setConsumerAppKey(String consumerAppKey) {
        this.consumerAppKey = consumerAppKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ConsumerAppType getConsumerAppType() {
        return consumerAppType;
    }

    public void setConsumerAppType(ConsumerAppType consumerAppType) {
        this.consumerAppType = consumerAppType;
    }

    /**
     * Requires a type to be set, because a null type makes this throw NullPointerException.
     */
    public int getConsumerAppTypeValue() {
        return consumerAppType.getValue();
    }

    /**
     * An unknown code, such as 3, leaves the type null.
     */
    public void setConsumerAppTypeValue(int consumerAppTypeValue) {
        this.consumerAppType = ConsumerAppType.valueOf(consumerAppTypeValue);
    }


}
