/*
 * Join record that maps one solution package instance to one application group instance by id.
 * Unlike the environment link classes, it does not override equals or hashCode here.
 */
package com.tellario.spark.model.datatype;

import com.tellario.core.model.Entity;

public class SolutionPackageInstanceAppGroupInstanceMapping extends Entity {

    private long solutionPackageInstanceId;
    private long applicationGroupInstanceId;

    public SolutionPackageInstanceAppGroupInstanceMapping() {
    }

    /**
     * The id parameter is a primitive long, so this constructor always passes a concrete id to the
     * entity and cannot leave it null.
     */
    public SolutionPackageInstanceAppGroupInstanceMapping(long id, long solutionPackageInstanceId, long applicationGroupInstanceId) {
        super(id);
        this.solutionPackageInstanceId = solutionPackageInstanceId;
        this.applicationGroupInstanceId = applicationGroupInstanceId;
    }

    public long getSolutionPackageInstanceId() {
        return solutionPackageInstanceId;
    }

    public void setSolutionPackageInstanceId(long solutionPackageInstanceId) {
        this.solutionPackageInstanceId = solutionPackageInstanceId;
    }

    public long getApplicationGroupInstanceId() {
        return applicationGroupInstanceId;
    }

    public void setApplicationGroupInstanceId(long applicationGroupInstanceId) {
        this.applicationGroupInstanceId = applicationGroupInstanceId;
    }
}
