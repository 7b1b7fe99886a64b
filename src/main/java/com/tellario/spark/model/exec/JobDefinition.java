/*
 * Describes a job that can be submitted: the persisted filter it runs, its schedule, name, root
 * DAG context and last execution time, plus a Typesafe Config of additional properties. The
 * properties come in as HOCON or JSON text or as a Config, and are read back to find the jobs to
 * trigger after success and the affinity the job asks for. Job reuses the static trigger-list
 * reader, so both classes decode the same path.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.BaseCoreEntity;
import com.tellario.core.model.VersionedEntity;
import com.tellario.util.SWLHAffinityUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class JobDefinition extends VersionedEntity {
    private long persistedFilterId;
    private String schedule;
    private String name;
    private long rootDagContextId;
    private OffsetDateTime lastExecutionTime;
    private String filterName;// using name for display

    /**
     * Starts empty so the text setter and setAdditionalProp always have a base Config to layer on.
     */
    private Config additionalProps = ConfigFactory.empty();

    public JobDefinition() {
    }

    /**
     * The properties text is parsed over the empty default; a null string keeps it empty.
     */
    public JobDefinition(Long id, long persistedFilterId, String schedule, String name, long rootDagContextId, OffsetDateTime lastExecutionTime, String filterName, String additionalProps, String jdCode) {
        super(id, jdCode);
        this.persistedFilterId = persistedFilterId;
        this.schedule = schedule;
        this.name = name;
        this.rootDagContextId = rootDagContextId;
        this.lastExecutionTime = lastExecutionTime;
        this.filterName = filterName;
        setAdditionalPropsValue(additionalProps);
    }


    public OffsetDateTime getLastExecutionTime() {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(OffsetDateTime lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    public long getPersistedFilterId() {
        return persistedFilterId;
    }

    public void setPersistedFilterId(long persistedFilterId) {
        this.persistedFilterId = persistedFilterId;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRootDagContextId() {
        return rootDagContextId;
    }

    public void setRootDagContextId(long rootDagContextId) {
        this.rootDagContextId = rootDagContextId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setAdditionalProp(String path, String value) {
        // Config is immutable, so withValue returns a new Config that replaces the field; the
        // value goes in as a string at the dotted path.
        setAdditionalProps(getAdditionalProps().withValue(path, ConfigValueFactory.fromAnyRef(value)));
    }

    public String getAdditionalPropsValue() {
        // Renders the whole tree as formatted JSON without comments or origin data, a form the
        // text setter accepts back.
        return getAdditionalProps().root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    public void setAdditionalPropsValue(String additionalProps) {
        // Parsed values win over the current ones and keys only in the current Config survive; a
        // null string changes nothing, while malformed text makes ConfigFactory throw.
        if (additionalProps != null)
            setAdditionalProps(ConfigFactory.parseString(additionalProps).withFallback(getAdditionalProps()));
    }

    @JsonIgnore
    public Config getAdditionalProps() {
        return additionalProps;
    }

    @JsonIgnore
    public void setAdditionalProps(Config additionalProps) {
        this.additionalProps = additionalProps;
    }

    @JsonIgnore
    public List<NextJobVO> getJobsToTriggerOnFinishedState() {
        Config additionalProps = getAdditionalProps();
        return getJobsToTriggerOnFinishedState(additionalProps);
    }

    /**
     * Each child of the object at this path must itself be an object, which is converted to a
     * NextJobVO; a missing path gives a new empty list rather than null.
     */
    public static List<NextJobVO> getJobsToTriggerOnFinishedState(Config additionalProps) {
        String nextJobsListKey = "cittaAgent.launcher.jobEventHandlers.onSuccess.triggerJobs";
        if (additionalProps.hasPath(nextJobsListKey)) {
            ConfigObject nextJobsListConfigObject = additionalProps.getObject(nextJobsListKey);
            return nextJobsListConfigObject.values().stream().map(
                    configValue -> BaseCoreEntity.fromConfig(((ConfigObject) configValue).toConfig(), NextJobVO.class)
            ).collect(Collectors.toList());
        }
        // return empty list in case there are no children
        return new ArrayList<>();
    }

    // name collision with version; just alias it
    public String getJdCode() {
        return super.getEntityCode();
    }

    public void setJdCode(String jdCode) {
        super.setEntityCode(jdCode);
    }


    @JsonIgnore
    public final String CAPABILITY_ASKS_CONFIG_KEY = "cittaAgent.launcher.affinity";
    @JsonIgnore
    public Config getAffinityLabel() {
        Config additionalProps = getAdditionalProps();
        // Falls back to the default affinity Config when properties are null or lack the affinity
        // path; otherwise returns that sub-tree.
        if (additionalProps == null) return SWLHAffinityUtils.getDefaultAsAffinityConfig();
        if (!additionalProps.hasPath(CAPABILITY_ASKS_CONFIG_KEY))
            return SWLHAffinityUtils.getDefaultAsAffinityConfig();
        return additionalProps.getConfig(CAPABILITY_ASKS_CONFIG_KEY);
    }

    /**
     * Holds the SWLHAffinityUtils default label until set.
     */
    private String labelForAffinityBeingAsked = SWLHAffinityUtils.DEFAULT_AFFINITY_LABEL;

    public void setLabelForAffinityBeingAsked(String labelForAffinityBeingAsked) {
        this.labelForAffinityBeingAsked = labelForAffinityBeingAsked;
    }

    public String getLabelForAffinityBeingAsked() {
        return labelForAffinityBeingAsked;
    }
}
