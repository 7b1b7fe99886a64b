/*
 * Describes one partition's share of an application-object write: the write description it belongs
 * to, the partition and task ids, and the id of the partition's persisted state record once that
 * is known.
 */
package com.tellario.spark.model.datatype.sparkwrite;

public class AppObjectWritePartitionVO {
    private AppObjectWriteVO appObjectWriteVO;
    /**
     * The constructor does not set this field; it stays null until
     * setAppObjectWritePartitionStateId is called.
     */
    private Long appObjectWritePartitionStateId;

    private int partitionId;
    private long taskId;

    public AppObjectWritePartitionVO() {
    }

    /**
     * Stores the given AppObjectWriteVO by reference, so partitions built from the same write
     * object see its later changes.
     */
    public AppObjectWritePartitionVO(AppObjectWriteVO appObjectWriteVO, int partitionId, long taskId) {
        this.appObjectWriteVO = appObjectWriteVO;
        this.partitionId = partitionId;
        this.taskId = taskId;
    }

    public AppObjectWriteVO getAppObjectWriteVO() {
        return appObjectWriteVO;
    }

    public void setAppObjectWriteVO(AppObjectWriteVO appObjectWriteVO) {
        this.appObjectWriteVO = appObjectWriteVO;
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

    public Long getAppObjectWritePartitionStateId() {
        return appObjectWritePartitionStateId;
    }

    public void setAppObjectWritePartitionStateId(Long appObjectWritePartitionStateId) {
        this.appObjectWritePartitionStateId = appObjectWritePartitionStateId;
    }
}
