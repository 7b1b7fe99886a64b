/*
 * Models one application group instance: its name, generated code, the root DAG context and
 * version tag it runs, an optional deployed version, its database schema link and
 * per-application-type persisted schemas. Boolean flags mark preview, default-for-dev-pipeline and
 * app-ext dev instances. The schema name lookups only work once their state is filled:
 * getSchemaName needs dbSchema, getApplicationTypeSchemaNameByApplicationTypeId needs the
 * persisted schema list, and getConventionBasedSchemaName needs a current principal and a code.
 * The derived getters are @JsonIgnore, so Jackson does not write them as JSON properties.
 */
package com.tellario.spark.model.datatype;

import com.tellario.core.model.Entity;
import com.tellario.core.model.StringResources;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;
import com.tellario.util.RandomString;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

public class ApplicationGroupInstance extends Entity {

    public static final String QUERY_PARAM_FOR_AGI_ID = "applicationGroupInstanceId";
    private String name;
    private String description;
    private String applicationGroupInstanceCode;

    /**
     * These two are primitive longs, so an instance built with the no-arg constructor holds 0 for
     * them, whereas the boxed Long fields below use null to mean absent.
     */
    private long rootDAGContextId;
    private long versionTagId;
    private boolean isPreview;
    private boolean isDefaultForDevPipelineExecution;
    private boolean isAppExtDevInstance;

    /**
     * Null, zero or negative all mean no deployed version; isVersionDeployed applies that rule.
     */
    private Long deployedVersionId;

    /**
     * Only the id is checked by isInstantiated; the DBSchema object is filled separately and only
     * getSchemaName requires it.
     */
    private Long dbSchemaId;
    private DBSchema dbSchema;

    /**
     * The no-arg constructor keeps this default, while the full constructor replaces it with
     * whatever the int code maps to.
     */
    private ApplicationGroupInstanceType applicationGroupInstanceType = ApplicationGroupInstanceType.APPLICATION_GROUP;
    /**
     * Filled only in code, not through JSON; the lookups below treat null as having no schemas.
     */
    private List<ApplicationTypePersistedInstanceSchema> applicationTypePersistedInstanceSchemas;


    private Long scenarioRootContextId;

    public ApplicationGroupInstance() {
    }

    /**
     * The type arrives as an int code and goes through ApplicationGroupInstanceType.valueOf, so an
     * unknown code such as 3 stores a null type and getApplicationGroupInstanceTypeValue would
     * then throw NullPointerException.
     */
    public ApplicationGroupInstance(Long id, String name, String description, String applicationGroupInstanceCode,
                                    long rootDAGContextId, long versionTagId, Long deployedVersionId,
                                    Long dbSchemaId, int applicationGroupInstanceType,
                                    boolean isPreview, boolean isDefaultForDevPipelineExecution,
                                    Long scenarioRootContextId, boolean isAppExtDevInstance) {
        super(id);
        this.name = name;
        this.description = description;
        this.applicationGroupInstanceCode = applicationGroupInstanceCode;
        this.rootDAGContextId = rootDAGContextId;
        this.versionTagId = versionTagId;
        this.deployedVersionId = deployedVersionId;
        this.dbSchemaId = dbSchemaId;
        this.applicationGroupInstanceType = ApplicationGroupInstanceType.valueOf(applicationGroupInstanceType);
        this.isPreview = isPreview;
        this.isDefaultForDevPipelineExecution = isDefaultForDevPipelineExecution;
        this.scenarioRootContextId = scenarioRootContextId;
        this.isAppExtDevInstance = isAppExtDevInstance;
    }

    /**
     * Builds an unsaved preview (null id) with localized name and description, a random code, no
     * deployed version, no schema and no scenario context, flagged as preview and default for dev
     * pipeline. versionTagId is unboxed into the long parameter, so passing null throws
     * NullPointerException.
     */
    public static ApplicationGroupInstance createDefaultPreview(long dagContextId, Long versionTagId) {
        return new ApplicationGroupInstance(
                null,
                StringResources.getString("PREVIEW_AGI_INSTANCE"),
                StringResources.getString("PREVIEW_AGI_INSTANCE_DESCRIPTION"),
                RandomString.getRandomCode(),
                dagContextId,
                versionTagId,
                null,
                null,
                ApplicationGroupInstanceType.APPLICATION_GROUP.getValue(),
                true,
                true,
                null, false
        );
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplicationGroupInstanceCode() {
        return applicationGroupInstanceCode;
    }

    public void setApplicationGroupInstanceCode(String applicationGroupInstanceCode) {
        this.applicationGroupInstanceCode = applicationGroupInstanceCode;
    }

    public long getRootDAGContextId() {
        return rootDAGContextId;
    }

    public void setRootDAGContextId(long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

    public long getVersionTagId() {
        return versionTagId;
    }

    public void setVersionTagId(long versionTagId) {
        this.versionTagId = versionTagId;
    }

    public Long getDeployedVersionId() {
        return deployedVersionId;
    }

    public void setDeployedVersionId(Long deployedVersionId) {
        this.deployedVersionId = deployedVersionId;
    }

    @JsonIgnore
    public boolean isVersionDeployed() {
        // Example: a deployed version id of null or 0 gives false, and 7 gives true.
        return getDeployedVersionId() != null && getDeployedVersionId() > 0;
    }

    @JsonIgnore
    public boolean isInstantiated() {
        // Uses the same rule as isVersionDeployed, but on the schema id: a null or non-positive id
        // means no schema exists yet.
        return getDbSchemaId() != null && getDbSchemaId() > 0;
    }

    public Long getDbSchemaId() {
        return dbSchemaId;
    }

    public void setDbSchemaId(Long dbSchemaId) {
        this.dbSchemaId = dbSchemaId;
    }

    public DBSchema getDbSchema() {
        return dbSchema;
    }

    public void setDbSchema(DBSchema dbSchema) {
        this.dbSchema = dbSchema;
    }

    @JsonIgnore
    public String getSchemaName() {
        // Fails fast rather than returning null when only dbSchemaId was loaded and the DBSchema
        // object was not.
        if (getDbSchema() == null) {
            throw new IllegalStateException("the property DBSchema is not filled. It must be filled when calling this method");
        }

        return getDbSchema().getDbSchemaName();
    }

    @JsonIgnore
    public String getConventionBasedSchemaName() {
        // Example: code "ABC", tenant 12 and id 345 give "agi_abc_12_345". The "#" pattern stops
        // grouping, so an id of 1234 is written as "1234" and not "1,234". A null code throws from
        // toLowerCase.
        return MessageFormat.format("agi_{0}_{1,number,#}_{2,number,#}", getApplicationGroupInstanceCode().toLowerCase(), BasePrincipal.getCurrent().getTenantId(), getId());
    }

    public ApplicationGroupInstanceType getApplicationGroupInstanceType() {
        return applicationGroupInstanceType;
    }

    public void setApplicationGroupInstanceType(ApplicationGroupInstanceType applicationGroupInstanceType) {
        this.applicationGroupInstanceType = applicationGroupInstanceType;
    }

    @JsonIgnore
    public int getApplicationGroupInstanceTypeValue() {
        // Throws NullPointerException if the type is null, for example after an unknown int code
        // was passed to the constructor.
        return applicationGroupInstanceType.getValue();
    }

    @JsonIgnore
    public List<ApplicationTypePersistedInstanceSchema> getApplicationTypePersistedInstanceSchemas() {
        return applicationTypePersistedInstanceSchemas;
    }

    @JsonIgnore
    public Optional<ApplicationTypePersistedInstanceSchema> getApplicationTypePersistedSchemaByApplicationTypeId(
            long applicationTypeId) {
        // A list that was never set gives an empty result instead of an exception; the name lookup
        // below turns that into IllegalStateException.
        if (applicationTypePersistedInstanceSchemas == null) {
            return Optional.empty();
        }
        // If several entries share the type id, the first one in list order is returned.
        return applicationTypePersistedInstanceSchemas.stream()
                .filter(applicationTypePersistedInstanceSchema ->
                        applicationTypePersistedInstanceSchema.getApplicationDataTypeId() == applicationTypeId
                ).findFirst();
    }

    /**
     * Throws IllegalStateException if applicationTypePersistedInstanceSchemas is not set
     * or no schema matches the given application type id.
     */
    @JsonIgnore
    public String getApplicationTypeSchemaNameByApplicationTypeId(long applicationTypeId) {
        var applicationTypePersistedInstanceSchema = getApplicationTypePersistedSchemaByApplicationTypeId(applicationTypeId);
        if (applicationTypePersistedInstanceSchema.isEmpty()) {
            throw new IllegalStateException("Schema not created or the applicationTypePersistedInstanceSchemas property " +
                    "not set for agi id " + this.getId());
        }

        return applicationTypePersistedInstanceSchema.get()
                .getApplicationDBSchema()
                .getDbSchemaName();
    }

    @JsonIgnore
    public void setApplicationTypePersistedInstanceSchemas(List<ApplicationTypePersistedInstanceSchema> applicationTypePersistedInstanceSchemas) {
        this.applicationTypePersistedInstanceSchemas = applicationTypePersistedInstanceSchemas;
    }


    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public boolean isDefaultForDevPipelineExecution() {
        return isDefaultForDevPipelineExecution;
    }

    public void setDefaultForDevPipelineExecution(boolean defaultForDevPipelineExecution) {
        isDefaultForDevPipelineExecution = defaultForDevPipelineExecution;
    }

    public Long getScenarioRootContextId() {
        return scenarioRootContextId;
    }

    public void setScenarioRootContextId(Long scenarioRootContextId) {
        this.scenarioRootContextId = scenarioRootContextId;
    }

    public boolean isAppExtDevInstance() {
        return isAppExtDevInstance;
    }

    public void setAppExtDevInstance(boolean appExtDevInstance) {
        isAppExtDevInstance = appExtDevInstance;
    }
}
