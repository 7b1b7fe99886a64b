/*
 * Persisted record of one partition's part of an application-object write: the id of the overall
 * write state, the partition and task ids, and the partition's own write state. Jackson ignores
 * the enum accessors, so the state is carried in JSON as its int value, converted through
 * AppObjectWriteStateEnum in both directions.
 */
package com.tellario.spark.model.datatype.sparkwrite;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class AppObjectSparkWritePartitionState extends Entity {
    private AppObjectWriteStateEnum appObjectWriteState;
    private long appObjectWriteStateId;
    private int partitionId;
    private long taskId;

    public AppObjectSparkWritePartitionState() {
    }

    /**
     * The id goes to the Entity base; the other values are stored as given.
     */
    public AppObjectSparkWritePartitionState(Long id, long appObjectWriteStateId, AppObjectWriteStateEnum appObjectWriteState, int partitionId, long taskId) {
        super(id);
        this.appObjectWriteStateId = appObjectWriteStateId;
        this.appObjectWriteState = appObjectWriteState;
        this.partitionId = partitionId;
        this.taskId = taskId;
    }

    @JsonIgnore
    public AppObjectWriteStateEnum getAppObjectWriteState() {
        return appObjectWriteState;
    }

    @JsonIgnore
    public void setAppObjectWriteState(AppObjectWriteStateEnum appObjectWriteState) {
        this.appObjectWriteState = appObjectWriteState;
    }

    /**
     * Dereferences the enum, so it throws NullPointerException while no state has been set, as
     * after the no-argument constructor.
     */
    public int getAppObjectWriteStateValue() {
        return getAppObjectWriteState().getValue();
    }

    /**
     * A number with no matching state stores null, which makes the getter above throw later.
     */
    public void setAppObjectWriteStateValue(int appObjectWriteState) {
        setAppObjectWriteState(AppObjectWriteStateEnum.valueOf(appObjectWriteState));
    }

    public long getAppObjectWriteStateId() {
        return appObjectWriteStateId;
    }

    public void setAppObjectWriteStateId(long appObjectWriteStateId) {
        this.appObjectWriteStateId = appObjectWriteStateId;
    }

    public int getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(int partitionId) {
        this.partitionId = partitionId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
