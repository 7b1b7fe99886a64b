/*
 * Holds a solution package instance: its name, description, code, root DAG context and version
 * tag. No derived logic is attached; it only stores and returns these values.
 */
package com.tellario.spark.model.datatype;

import com.tellario.core.model.Entity;

public class SolutionPackageInstance extends Entity {

    /**
     * These are primitive longs, so an instance built with the no-arg constructor holds 0 for
     * both.
     */
    private long rootDAGContextId;
    private long versionTagId;
    private String name;
    private String solutionPackageInstanceCode;
    private String description;

    /**
     * The id is a primitive long, so this constructor cannot build an unsaved instance with a null
     * id. It leaves solutionPackageInstanceCode null, and that field can only be set through its
     * setter. The dagContextId parameter is stored as rootDAGContextId.
     */
    public SolutionPackageInstance(long solutionPackageInstanceId,
                                   long dagContextId,
                                   long versionTagId,
                                   String name,
                                   String description) {
        super(solutionPackageInstanceId);
        this.rootDAGContextId = dagContextId;
        this.versionTagId = versionTagId;
        this.name = name;
        this.description = description;
    }

    public SolutionPackageInstance() {
    }

    public long getRootDAGContextId() {
        return rootDAGContextId;
    }

    public void setRootDAGContextId(long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

    public long getVersionTagId() {
        return versionTagId;
    }

    public void setVersionTagId(long versionTagId) {
        this.versionTagId = versionTagId;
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

    public String getSolutionPackageInstanceCode() {
        return solutionPackageInstanceCode;
    }

    public void setSolutionPackageInstanceCode(String solutionPackageInstanceCode) {
        this.solutionPackageInstanceCode = solutionPackageInstanceCode;
    }
}
