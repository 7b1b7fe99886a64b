/*
 * Links a consumer app to an application group instance by their two ids. Equality is defined by
 * that pair of ids.
 */
package com.tellario.spark.model.datatype;

import com.tellario.core.model.Entity;

import java.util.Objects;

public class EnvironmentAppInstance extends Entity {

    private long consumerAppId;
    private long applicationGroupInstanceId;

    public EnvironmentAppInstance() {
    }

    public EnvironmentAppInstance(Long id, long consumerAppId, long applicationGroupInstanceId) {
        super(id);
        this.consumerAppId = consumerAppId;
        this.applicationGroupInstanceId = applicationGroupInstanceId;
    }

    public long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }

    public long getApplicationGroupInstanceId() {
        return applicationGroupInstanceId;
    }

    public void setApplicationGroupInstanceId(long applicationGroupInstanceId) {
        this.applicationGroupInstanceId = applicationGroupInstanceId;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the two link ids and ignores the inherited entity id, so a saved link and
        // an unsaved link for the same pair are equal and collapse to one entry in a HashSet. The
        // getClass check means an instance of a subclass never equals an instance of this class.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EnvironmentAppInstance that = (EnvironmentAppInstance) o;
        return consumerAppId == that.consumerAppId && applicationGroupInstanceId == that.applicationGroupInstanceId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal objects in the same
        // hash bucket.
        return Objects.hash(consumerAppId, applicationGroupInstanceId);
    }
}
