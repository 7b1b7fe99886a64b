/*
 * Tracks a Spark job's id, Spark application id, state and final flag, plus free-form extra
 * properties held in a Typesafe Config. JSON sees the state as an integer code and the properties
 * as a rendered string, because the enum and Config accessors are marked @JsonIgnore. merge
 * combines two records, with the left one taking precedence.
 */
package com.tellario.spark.model.exec;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

public class SparkJobVO {

    private long jobId;
    private String sparkAppId = "-1";
    private JobState jobState = JobState.NONE;
    private boolean isFinal  = false;

    @JsonIgnore
    private com.typesafe.config.Config additionalProps = ConfigFactory.empty();

    public SparkJobVO() {}

    public SparkJobVO(long jobId, JobState jobState, boolean isFinal) {
        this.jobId = jobId;
        this.jobState = jobState;
        this.isFinal = isFinal;
    }

    /**
     * Left wins. jobId comes from left when it is positive, otherwise from right, and state and
     * final flag always come from left. Properties merge with left's keys first: left {a:1} with
     * right {a:2,b:3} gives {a:1,b:3}, and left jobId 0 with right jobId 42 gives 42.
     */
    public static SparkJobVO merge(SparkJobVO left, SparkJobVO right) {
        SparkJobVO mergedSparkJobVO = new SparkJobVO(left.getJobId() > 0 ? left.getJobId() : right.getJobId(),
                left.jobState, left.isFinal);
        mergedSparkJobVO.setAdditionalProps(left.additionalProps.withFallback(right.additionalProps));
        return mergedSparkJobVO;
    }

    @JsonIgnore
    public Config getAdditionalProps() {
        return additionalProps;
    }

    @JsonIgnore
    public void setAdditionalProps(Config additionalProps) {
        this.additionalProps = additionalProps;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    @JsonIgnore
    public JobState getJobState() {
        return jobState;
    }

    @JsonIgnore
    public void setJobState(JobState jobState) {
        this.jobState = jobState;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    public int getJobStateValue() {
        return jobState.getValue();
    }

    public void setJobStateValue(int jobStateValue) {
        this.jobState = JobState.valueOf(jobStateValue);
    }

    /**
     * The path is a Config path expression, so "a.b" sets key b nested under a. Config is
     * immutable, which is why the field is reassigned.
     */
    public void setAdditionalProp(String path, String value) {
        this.additionalProps = additionalProps.withValue(path,
                ConfigValueFactory.fromAnyRef(value));
    }

    public String getAdditionalPropsValue() {
        return this.additionalProps.root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    /**
     * Replaces every property with the parsed string instead of merging into the existing ones.
     */
    public void setAdditionalPropsValue(String additionalProps) {
        this.additionalProps = ConfigFactory.parseString(additionalProps);
    }

}
