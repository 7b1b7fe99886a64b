/*
 * Holds a job submitted from a job definition: its ids, dates, affinity label and the definition
 * version it was submitted with. State, final flag and additional Config properties are not stored
 * here but delegated to a wrapped SparkJobVO, created with the object so the delegates always have
 * a target. The job id lives in two places, the entity id and the VO's job id, and the
 * constructor, setId and setJobVO work to keep them equal. Follow-up jobs to trigger are read from
 * the additional properties through JobDefinition's reader.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.Entity;
import com.tellario.core.model.context.versioning.BaseVersion;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.typesafe.config.Config;

import java.time.OffsetDateTime;
import java.util.List;

public class Job extends Entity {
    public static final String JOB_ID_LOG4J_THREAD_CONTEXT_KEY = "jobId";
    private Long SWLHostProcessId;
    /**
     * Created eagerly so state and property setters work on a job built by the no-argument
     * constructor.
     */
    private SparkJobVO jobVO = new SparkJobVO();
    private long jobDefinitionId;
    private long versionIdAtSubmit;
    private long persistedFilterId;
    private String filterName; // using name for display
    private Long parentJobId;
    private Long jobIdBeingRetried;
    private OffsetDateTime createDate;
    private OffsetDateTime updateDate;
    private String affinityLabelAsked;
    private BaseVersion versionAtSubmit;
    private long rootDagContextId;

    public Job() {
    }

    /**
     * The int state is resolved through JobState.valueOf, so an unknown code hands a null state to
     * the VO; the properties string is passed to the VO as text.
     */
    public Job(Long jobId, int jobState, boolean isFinal, String additionalProps, Long swlHostProcessId, long jobDefinitionId, long versionIdAtSubmit, long persistedFilterId, Long parentJobId, OffsetDateTime createDate, OffsetDateTime updateDate, String filterName, String affinityLabelAsked) {
        super(jobId);
        this.SWLHostProcessId = swlHostProcessId;
        this.jobDefinitionId = jobDefinitionId;
        this.versionIdAtSubmit = versionIdAtSubmit;
        this.persistedFilterId = persistedFilterId;
        this.parentJobId = parentJobId;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.affinityLabelAsked = affinityLabelAsked;
        // Copies the entity id into the VO so both ids start equal.
        jobVO.setJobId(jobId);
        setJobState(JobState.valueOf(jobState));
        setFinal(isFinal);
        setAdditionalPropsValue(additionalProps);
        setFilterName(filterName);
    }

    /**
     * A job read from JSON gets its id here, so the wrapped SparkJobVO's job id follows it.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
        jobVO.setJobId(id);
    }

    public JobState getJobState() {
        return jobVO.getJobState();
    }

    public void setJobState(JobState jobState) {
        jobVO.setJobState(jobState);
    }

    public int getJobStateValue() {
        return jobVO.getJobStateValue();
    }

    public void setJobStateValue(int jobStateValue) {
        jobVO.setJobStateValue(jobStateValue);
    }

    public boolean isFinal() {
        return jobVO.isFinal();
    }

    public void setFinal(boolean aFinal) {
        jobVO.setFinal(aFinal);
    }

    public String getAdditionalPropsValue() {
        return jobVO.getAdditionalPropsValue();
    }

    public void setAdditionalPropsValue(String additionalProps) {
        jobVO.setAdditionalPropsValue(additionalProps);
    }

    @JsonIgnore
    public void setAdditionalProp(String path, String value) {
        jobVO.setAdditionalProp(path, value);
    }

    @JsonIgnore
    public Config getAdditionalProps() {
        return jobVO.getAdditionalProps();
    }

    /**
     * Uses the same path and decoding as JobDefinition, so a job and its definition read the
     * follow-up list the same way.
     */
    @JsonIgnore
    public List<NextJobVO> getJobsToTriggerOnFinishedState() {
        Config additionalProps = getAdditionalProps();
        return JobDefinition.getJobsToTriggerOnFinishedState(additionalProps);
    }

    @JsonIgnore
    public void setAdditionalProps(Config additionalProps) {
        jobVO.setAdditionalProps(additionalProps);
    }

    /**
     * Layers the given Config beneath the existing properties: keys already set keep their value
     * and only missing keys come from the fallback, e.g. existing a=1 with fallback a=2,b=3 gives
     * a=1,b=3. With no existing properties the fallback is used as is.
     */
    @JsonIgnore
    public void setFallbackProps(Config fallbackProps) {
        Config additionalProps = getAdditionalProps();
        if (additionalProps != null)
            additionalProps = additionalProps.withFallback(fallbackProps);
        else
            additionalProps = fallbackProps;
        setAdditionalProps(additionalProps);
    }


    @JsonIgnore
    public void setJobVO(SparkJobVO jobVO) {
        // Rejects a VO whose job id differs from this job's id, then replaces the wrapped VO with
        // SparkJobVO.merge of the incoming and the current VO.
        if (jobVO.getJobId() != getId()) {
            throw new IllegalArgumentException("The id of the spark job should be the same as the job id. The value were " + jobVO.getJobId() + " " + getId());
        }
        this.jobVO = SparkJobVO.merge(jobVO, this.jobVO);
    }

    @JsonIgnore
    public SparkJobVO getJobVO() {
        // Checked only when assertions are enabled, and then the entity id must be non-null since
        // it is dereferenced.
        assert getId().equals(jobVO.getJobId());
        return jobVO;
    }

    public Long getSWLHostProcessId() {
        return SWLHostProcessId;
    }

    public void setSWLHostProcessId(Long SWLHostProcessId) {
        this.SWLHostProcessId = SWLHostProcessId;
    }

    public long getJobDefinitionId() {
        return jobDefinitionId;
    }

    public void setJobDefinitionId(long jobDefinitionId) {
        this.jobDefinitionId = jobDefinitionId;
    }

    public long getRootDagContextId() {
        return rootDagContextId;
    }

    public void setRootDagContextId(long rootDagContextId) {
        this.rootDagContextId = rootDagContextId;
    }

    public long getPersistedFilterId() {
        return persistedFilterId;
    }

    public void setPersistedFilterId(long persistedFilterId) {
        this.persistedFilterId = persistedFilterId;
    }

    @JsonIgnore
    public OffsetDateTime getCreateDate() {
        return createDate;
    }

    /**
     * JSON carries the dates as ISO strings from these getters, with an empty string for a null
     * date; the OffsetDateTime getters are hidden from JSON.
     */
    @JsonProperty("createDate")
    public String getCreateDateString() {
        if(createDate==null) return "";
        return createDate.toString();
    }


    public void setCreateDate(OffsetDateTime createDate) {
        this.createDate = createDate;
    }

    @JsonIgnore
    public OffsetDateTime getUpdateDate() {
        return updateDate;
    }

    @JsonProperty("updateDate")
    public String getUpdateDateString() {
        if(updateDate==null) return "";
        return updateDate.toString();
    }


    public void setUpdateDate(OffsetDateTime updateDate) {
        this.updateDate = updateDate;
    }

    public Long getParentJobId() {
        return parentJobId;
    }

    public void setParentJobId(Long parentJobId) {
        this.parentJobId = parentJobId;
    }

    public long getVersionIdAtSubmit() {
        return versionIdAtSubmit;
    }

    public void setVersionIdAtSubmit(long versionIdAtSubmit) {
        this.versionIdAtSubmit = versionIdAtSubmit;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    @JsonIgnore
    public boolean isChildJob() {
        // Only a positive parent id marks a child: null, 0 or a negative id give false, while 42
        // gives true.
        if(parentJobId==null) return false;
        if(parentJobId>0) return true;
        return false;
    }

    public String getAffinityLabelAsked() {
        return affinityLabelAsked;
    }

    public void setAffinityLabelAsked(String affinityLabelAsked) {
        this.affinityLabelAsked = affinityLabelAsked;
    }

    public BaseVersion getVersionAtSubmit() {
        return versionAtSubmit;
    }

    @JsonIgnore
    public void setVersionAtSubmit(BaseVersion versionAtSubmit) {
        this.versionAtSubmit = versionAtSubmit;
        if(versionAtSubmit!=null)
            setRootDagContextId(versionAtSubmit.getDagContextId());
    }
}
