/*
 * Versioned, queueable body asking for a job to run. The job is named by a definition id or code,
 * with optional flow and action filter ids, and the Job itself is held. Its SparkJobVO is not
 * stored separately but read from and written into the held Job. Extra settings sit in a Typesafe
 * Config that starts empty, and Jackson carries them as a string through the AdditionalPropsValue
 * accessors. The job-kind tag is sent as an int.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.spark.model.exec.Job;
import com.tellario.spark.model.exec.SparkJobVO;
import com.tellario.spark.model.exec.ws.messaging.core.IQueuable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

public class ExecuteJobVO extends VersionedWebSocketMessageBody implements JobExecutingMessageBody, IQueuable {

    private Long jobDefinitionId;
    private String jobDefinitionCode;
    private Long flowFilterId;
    private Long actionFilterId;
    private Job job;
    private ExecuteJobVOType executeJobVOType = ExecuteJobVOType.NONE;
    private @JsonIgnore Config additionalProps = ConfigFactory.empty();

    public void setJobDefinitionId(Long jobDefinitionId) {
        this.jobDefinitionId = jobDefinitionId;
    }

    public Long getJobDefinitionId() {
        return jobDefinitionId;
    }

    public String getJobDefinitionCode() {
        return jobDefinitionCode;
    }

    public void setJobDefinitionCode(String jobDefinitionCode) {
        this.jobDefinitionCode = jobDefinitionCode;
    }

    @Override
    public SparkJobVO getJobVO() {
        if (job == null)
            return null;

        return job.getJobVO();
    }

    @Override
    public void setJobVO(SparkJobVO sparkJobVO) {
        // A VO that arrives before any Job is set is dropped, so setJob must be called first. It
        // is also dropped when its job id differs, e.g. a held job with id 7 accepts a VO with job
        // id 7 and ignores one with 8.
        if (job == null)
            return;

        // only accept a job VO that belongs to the held job
        if (sparkJobVO.getJobId() != job.getId().longValue() )
            return;

        job.setJobVO(sparkJobVO);
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Long getFlowFilterId() {
        return flowFilterId;
    }

    public void setFlowFilterId(Long flowFilterId) {
        this.flowFilterId = flowFilterId;
    }

    public Long getActionFilterId() {
        return actionFilterId;
    }

    public void setActionFilterId(Long actionFilterId) {
        this.actionFilterId = actionFilterId;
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
        setExecuteJobVOType(ExecuteJobVOType.valueOf(executeJobVOType));
    }


    @JsonIgnore
    public Config getAdditionalProps() {
        return additionalProps;
    }


    @JsonIgnore
    public void setAdditionalProps(Config additionalProps) {
        this.additionalProps = additionalProps;
    }



    public String getAdditionalPropsValue() {
        // Concise options turn off comments and origin notes and emit JSON, and setFormatted adds
        // line breaks and indentation.
        return additionalProps.root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    public void setAdditionalPropsValue(String additionalProps) {
        // Parses the string as HOCON, which also accepts the JSON the getter renders. The parsed
        // config replaces the whole config rather than merging with it.
        this.additionalProps =  ConfigFactory.parseString(additionalProps);
    }
}
