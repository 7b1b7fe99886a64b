/*
 * Holds one batch record: its id, kept by the Entity superclass, a published flag, the ids of a
 * struct, an operation and a job, its creation time, and whether it is of kind UI or JOB. The
 * fields are public and also have getters and setters, so code may read or write either way.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.Entity;

import java.time.OffsetDateTime;

public class Batch extends Entity {


    /**
     * Both direct field access and the accessors below touch these same fields, so a change made
     * one way is seen the other way.
     */
    public boolean isPublished;
    public Long structId;
    public String operationId;
    public Long jobId;
    public OffsetDateTime batchCreatedOn;
    public BatchType batchType;

    /**
     * batchId goes to the Entity superclass. No argument is checked, so any object reference may
     * be null.
     */
    public Batch(Long batchId, boolean isPublished, Long structId ,String operationId, Long jobId,
                 OffsetDateTime batchCreatedOn, BatchType batchType) {
        super(batchId);
        this.isPublished = isPublished;
        this.structId = structId;
        this.operationId = operationId;
        this.jobId = jobId;
        this.batchType = batchType;
        this.batchCreatedOn = batchCreatedOn;

    }

    /**
     * Leaves every reference null and isPublished false until the fields or setters fill them.
     */
    public Batch() {
    }

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public Long getStructId() {
        return structId;
    }

    public void setStructId(Long structId) {
        this.structId = structId;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public OffsetDateTime getBatchCreatedOn() {
        return batchCreatedOn;
    }

    public void setBatchCreatedOn(OffsetDateTime batchCreatedOn) {
        this.batchCreatedOn = batchCreatedOn;
    }

    public BatchType getBatchType() {
        return batchType;
    }

    public void setBatchType(BatchType batchType) {
        this.batchType = batchType;
    }

    public enum BatchType{
        UI,JOB
    }
    
}
