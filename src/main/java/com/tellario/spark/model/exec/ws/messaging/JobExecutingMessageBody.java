/*
 * Contract shared by job-related bodies. It has a SparkJobVO slot and a job-kind tag exposed two
 * ways: as the enum, hidden from JSON, and as its int value, which is what gets serialized.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.spark.model.exec.SparkJobVO;
import com.fasterxml.jackson.annotation.JsonIgnore;

public interface JobExecutingMessageBody {
    SparkJobVO getJobVO();

    void setJobVO(SparkJobVO job);

    @JsonIgnore
    ExecuteJobVOType getExecuteJobVOType();

    @JsonIgnore
    void setExecuteJobVOType(ExecuteJobVOType executeJobVOType);

    int getExecuteJobVOTypeValue();

    void setExecuteJobVOTypeValue(int executeJobVOType);
}
