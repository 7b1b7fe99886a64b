/*
 * Body reporting the progress of one filter within a job. It implements the job-message contract,
 * so a SparkJobVO and a job-kind tag travel with it. Unlike the other job bodies here, it extends
 * the plain message body rather than the versioned one. The job-kind tag starts as NONE and is
 * serialized only as its int value.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.FilterProgressLog;
import com.tellario.spark.model.exec.FilterProgressStatus;
import com.tellario.spark.model.exec.SparkJobVO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

public class FilterProgressVO extends Models.WebSocketMessageBody implements JobExecutingMessageBody {

    private FilterProgressLog filterProgressLog;
    private SparkJobVO sparkJobVO;
    private ExecuteJobVOType executeJobVOType = ExecuteJobVOType.NONE;

    public FilterProgressVO() {}

    public FilterProgressVO(long filterId, Long jobId, FilterProgressStatus filterProgressStatus, Map<String, Object> messageAdditionalDetails, String filterName) {
       // Builds the FilterProgressLog from the filter id, job id, status, extra details and filter
       // name in one step. sparkJobVO stays null until setJobVO is called.
       filterProgressLog = new FilterProgressLog(filterId, jobId, filterProgressStatus, messageAdditionalDetails, filterName);
    }

    @Override
    public SparkJobVO getJobVO() {
        return sparkJobVO;
    }

    @Override
    public void setJobVO(SparkJobVO job) {
        sparkJobVO = job;
    }

    public FilterProgressLog getFilterProgressLog() {
        return filterProgressLog;
    }

    public void setFilterProgressLog(FilterProgressLog filterProgressLog) {
        this.filterProgressLog = filterProgressLog;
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
        // Maps the int back to a constant, e.g. 1 gives JOB_DEFINITION.
        setExecuteJobVOType(ExecuteJobVOType.valueOf(executeJobVOType));
    }
}
