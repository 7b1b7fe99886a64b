/*
 * Versioned body reporting the progress of a running job. It holds a SparkJobVO directly and a
 * job-kind tag that starts as NONE. The tag is serialized as an int through the Value accessors,
 * while the enum accessors are JsonIgnore'd.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.spark.model.exec.SparkJobVO;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExecuteJobProgressUpdateVO extends VersionedWebSocketMessageBody implements JobExecutingMessageBody {

    private SparkJobVO sparkJobVO;
    private ExecuteJobVOType executeJobVOType = ExecuteJobVOType.NONE;

    @Override
    public SparkJobVO getJobVO() {
        return sparkJobVO;
    }

    @Override
    public void setJobVO(SparkJobVO job) {
        sparkJobVO = job;
    }

    @JsonIgnore
    @Override
    public ExecuteJobVOType getExecuteJobVOType() {
        return executeJobVOType;
    }

    @JsonIgnore
    @Override
    public void setExecuteJobVOType(ExecuteJobVOType executeJobVOType) {
        this.executeJobVOType = executeJobVOType;
    }

    @Override
    public int getExecuteJobVOTypeValue() {
        return executeJobVOType.getValue();
    }


    @Override
    public void setExecuteJobVOTypeValue(int executeJobVOType) {
        // The int is mapped back through ExecuteJobVOType.valueOf, e.g. 2 gives ACTION_FLOW.
        setExecuteJobVOType(ExecuteJobVOType.valueOf(executeJobVOType));
    }
}
