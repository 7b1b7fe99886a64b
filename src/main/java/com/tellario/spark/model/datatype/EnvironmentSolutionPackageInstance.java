/*
 * Links a consumer app to a solution package instance by their ids. It follows the same
 * equality-by-pair rule as EnvironmentAppInstance.
 */
package com.tellario.spark.model.datatype;

import com.tellario.core.model.Entity;

import java.util.Objects;

public class EnvironmentSolutionPackageInstance extends Entity {

    private long consumerAppId;
    private long solutionPackageInstanceId;

    public EnvironmentSolutionPackageInstance() {
    }

    public EnvironmentSolutionPackageInstance(Long id, long consumerAppId, long solutionPackageInstanceId) {
        super(id);
        this.consumerAppId = consumerAppId;
        this.solutionPackageInstanceId = solutionPackageInstanceId;
    }

    public long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }

    public long getSolutionPackageInstanceId() {
        return solutionPackageInstanceId;
    }

    public void setSolutionPackageInstanceId(long solutionPackageInstanceId) {
        this.solutionPackageInstanceId = solutionPackageInstanceId;
    }

    @Override
    public boolean equals(Object o) {
        // Ignores the inherited id: two objects holding the same consumer app id and solution
        // package instance id are equal whether or not either one has been saved. Because of the
        // getClass check, an object of a subclass never counts as equal to one of this class.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EnvironmentSolutionPackageInstance that = (EnvironmentSolutionPackageInstance) o;
        return consumerAppId == that.consumerAppId && solutionPackageInstanceId == that.solutionPackageInstanceId;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal objects always produce the same
        // hash.
        return Objects.hash(consumerAppId, solutionPackageInstanceId);
    }
}
