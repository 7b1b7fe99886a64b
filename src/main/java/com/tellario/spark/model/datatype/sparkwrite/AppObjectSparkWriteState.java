/*
 * Persisted record of a whole application-object write: its current state, the number of
 * partitions, the query id, the id of the struct being written and the written columns as one
 * comma-separated string. The state is exposed both as the enum and as its int value. Both
 * accessor pairs share one field, so they always agree.
 */
package com.tellario.spark.model.datatype.sparkwrite;

import com.tellario.core.model.Entity;

public class AppObjectSparkWriteState extends Entity {
    private AppObjectWriteStateEnum writeState;
    private int numPartitions;
    private String queryId;
    private long structBeingWritten;
    /**
     * Column names held as a single comma-joined string rather than as a list.
     */
    private String commaSeparatedColumnListBeingWritten;


    public AppObjectSparkWriteState() {
    }

    public AppObjectSparkWriteState(Long id, AppObjectWriteStateEnum writeState,int numPartitions,String queryId,long structBeingWritten,String commaSeparatedColumnListBeingWritten) {
        super(id);
        this.writeState = writeState;
        this.numPartitions = numPartitions;
        this.queryId = queryId;
        this.structBeingWritten = structBeingWritten;
        this.commaSeparatedColumnListBeingWritten = commaSeparatedColumnListBeingWritten;


    }


    public AppObjectWriteStateEnum getWriteState() {
        return writeState;
    }

    public void setWriteState(AppObjectWriteStateEnum writeState) {
        this.writeState = writeState;
    }

    /**
     * Dereferences the enum, so it throws NullPointerException until a state is set, including
     * after the no-argument constructor.
     */
    public int getWriteStateValue() {
        return getWriteState().getValue();
    }

    /**
     * Unknown numbers such as 25 map to null and leave the state unset.
     */
    public void setWriteStateValue(int writeState) {
        setWriteState(AppObjectWriteStateEnum.valueOf(writeState));
    }

    public int getNumPartitions() {
        return numPartitions;
    }

    public void setNumPartitions(int numPartitions) {
        this.numPartitions = numPartitions;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getCommaSeparatedColumnListBeingWritten() {
        return commaSeparatedColumnListBeingWritten;
    }

    public void setCommaSeparatedColumnListBeingWritten(String commaSeparatedColumnListBeingWritten) {
        this.commaSeparatedColumnListBeingWritten = commaSeparatedColumnListBeingWritten;
    }

    public long getStructBeingWritten() {
        return structBeingWritten;
    }

    public void setStructBeingWritten(long structBeingWritten) {
        this.structBeingWritten = structBeingWritten;
    }
}
