/*
 * Persisted form of an application data type: its struct mappings, an optional custom web app
 * content id, a flag for a custom extension schema and an ordered list of extension schema
 * change-log files. In memory the change-log list is an AppExtSchemaChangeLogFileCollection, but
 * it crosses JSON only as one string, written and read through SerDeHelper by the
 * getAppExtSchemaChangLogFiles pair. After loading, setApplicationStructRelationships must run
 * before getContainedStructById can return structs. Schema names are built from the entity code,
 * the current tenant, a group instance and this id.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.ErrorCodes;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.ValidationError;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class ApplicationTypePersisted extends DataTypePersisted {


    private List<ApplicationStructMapping> applicationStructs;

    private Long applicationDataTypeCustomWebAppContentId;

    private Boolean isCustomAppExtensionSchemaNeeded;

    /**
     * Starts empty so adding works on a new instance; the full constructor replaces it through
     * setAppExtSchemaChangLogFiles.
     */
    private AppExtSchemaChangeLogFileCollection appExtSchemaChangeLogFileCollection = new AppExtSchemaChangeLogFileCollection();

    public ApplicationTypePersisted() {
    }

    public ApplicationTypePersisted(Long id, String entityCode,
                                    List<ApplicationStructMapping> applicationStructs,
                                    String name, Long displayContextId,
                                    Long applicationDataTypeCustomWebAppContentId,
                                    Boolean isCustomAppExtensionSchemaNeeded,
                                    String appExtSchemaChangLogFiles) {
        super(id, entityCode, name, displayContextId);
        this.applicationStructs = applicationStructs;
        this.applicationDataTypeCustomWebAppContentId = applicationDataTypeCustomWebAppContentId;
        this.isCustomAppExtensionSchemaNeeded = isCustomAppExtensionSchemaNeeded;
        // A blank string gives a fresh empty collection; any other string is parsed into one.
        this.setAppExtSchemaChangLogFiles(appExtSchemaChangLogFiles);

    }

    public ApplicationTypePersisted(DataTypeDTO dataTypeDTO, List<ApplicationStructMapping> applicationStructs) {
        this(dataTypeDTO.getId(), dataTypeDTO.getEntityCode(), applicationStructs, dataTypeDTO.getName(), dataTypeDTO.getDisplayContextId(), dataTypeDTO.getApplicationDataTypeCustomWebAppContentId(),
                dataTypeDTO.getCustomAppExtensionSchemaNeeded(), dataTypeDTO.getAppExtSchemaChangLogFiles());

    }

    public List<ApplicationStructMapping> getApplicationStructs() {
        return applicationStructs;
    }

    public void setApplicationStructs(List<ApplicationStructMapping> applicationStructs) {
        this.applicationStructs = applicationStructs;
    }

    /**
     * Returns empty for a null id or for no matching mapping. It also returns empty for a match
     * whose struct object is not yet resolved, because Optional.map turns a null result into
     * empty. The primitive id is boxed, so equals compares Long values.
     */
    @JsonIgnore
    public Optional<StructTypePersisted> getContainedStructById(Long structDataTypeId) {
        if (structDataTypeId == null) {
            return Optional.empty();
        }
        return applicationStructs.stream().filter(applicationStructMapping ->
                structDataTypeId.equals(applicationStructMapping.getStructDataTypeId())).
                findFirst().map(ApplicationStructMapping::getStructDataType);
    }


    // replace the relationship field with actual object and also replace back pointers
    @JsonIgnore
    public void setApplicationStructRelationships(Map<Long, DataTypePersisted> dataTypePersistedById) {
        // For each mapping, looks up its struct id in the map, casts the result to
        // StructTypePersisted and sets this application as the owner. The asserts run only when
        // assertions are enabled. They check that the id is present, that the type is STRUCT and
        // that the mapping's owner id equals this id.
        getApplicationStructs().forEach(applicationStructMapping -> {
            assert dataTypePersistedById.containsKey(applicationStructMapping.getStructDataTypeId());
            DataTypePersisted mappedStruct = dataTypePersistedById.get(applicationStructMapping.getStructDataTypeId());
            assert mappedStruct.getDataTypeEnum().equals(DataTypeEnum.STRUCT);
            applicationStructMapping.setStructDataType((StructTypePersisted) mappedStruct);
            assert this.getId().equals(applicationStructMapping.getPartOfApplicationDataTypeId());
            applicationStructMapping.setPartOfApplicationDataType(this);
        });
    }

    public Long getApplicationDataTypeCustomWebAppContentId() {
        return applicationDataTypeCustomWebAppContentId;
    }

    public void setApplicationDataTypeCustomWebAppContentId(Long applicationDataTypeCustomWebAppContentId) {
        this.applicationDataTypeCustomWebAppContentId = applicationDataTypeCustomWebAppContentId;
    }

    @JsonIgnore
    public String getConventionBasedSchemaName(ApplicationGroupInstance applicationGroupInstance) {
        // The {n,number,#} pattern prints numbers without grouping separators. For entity code
        // ORDERS, tenant 12345, group instance 7 and id 42, the result is app_orders_12345_7_42,
        // not a name containing 12,345.
        return MessageFormat.format("app_{0}_{1,number,#}_{2,number,#}_{3,number,#}", this.getEntityCode().toLowerCase(),
                BasePrincipal.getCurrent().getTenantId(), applicationGroupInstance.getId(), this.getId());
    }

    @JsonIgnore
    public String getConventionBasedExtSchemaName(ApplicationGroupInstance applicationGroupInstance) {
        // Same scheme with an app_ext_ prefix; the values above give app_ext_orders_12345_7_42.
        return MessageFormat.format("app_ext_{0}_{1,number,#}_{2,number,#}_{3,number,#}", this.getEntityCode().toLowerCase(),
                BasePrincipal.getCurrent().getTenantId(), applicationGroupInstance.getId(), this.getId());
    }


    /**
     * Yields at most one error: the ErrorCodes entry 4019, built with the name, when the name
     * fails StringUtils.isAlphaNumericWithUnderscore. Otherwise the stream is empty.
     */
    @JsonIgnore
    public Stream<? extends ValidationError> validate() {

        Stream<ValidationError> validationErrorStream = Stream.of();

        if (!StringUtils.isAlphaNumericWithUnderscore(this.getName())) {
            ValidationError appNameNotValidError = ErrorCodes.getError(4019L,
                    this.getName());
            validationErrorStream = Stream.concat(validationErrorStream, Stream.of(appNameNotValidError));
        }

        return validationErrorStream;
    }

    public Boolean getCustomAppExtensionSchemaNeeded() {
        return isCustomAppExtensionSchemaNeeded;
    }

    public void setCustomAppExtensionSchemaNeeded(Boolean customAppExtensionSchemaNeeded) {
        isCustomAppExtensionSchemaNeeded = customAppExtensionSchemaNeeded;
    }

    @JsonIgnore
    public boolean isCustomApplicationExtensionSchemaNeeded() {
        // A null flag counts as false, so callers always get a plain boolean.
        return Objects.requireNonNullElse(getCustomAppExtensionSchemaNeeded(), false);
    }


    /**
     * Serializes the whole collection into one string for storage. A null collection gives an
     * empty string, which the setter below turns back into an empty collection.
     */
    public String getAppExtSchemaChangLogFiles() {
        if (this.getAppExtSchemaChangeLogFileCollection() == null) {
            return "";
        }
        return SerDeHelper.writeValueAsString(this.getAppExtSchemaChangeLogFileCollection());
    }

    public void setAppExtSchemaChangLogFiles(String appExtSchemaChangLogFiles) {
        if (StringUtils.isBlank(appExtSchemaChangLogFiles)) {
            this.setAppExtSchemaChangeLogFileCollection(new AppExtSchemaChangeLogFileCollection());
        }
        else {
            this.setAppExtSchemaChangeLogFileCollection(SerDeHelper.readValue(appExtSchemaChangLogFiles, AppExtSchemaChangeLogFileCollection.class));
        }
    }

    @JsonIgnore
    public AppExtSchemaChangeLogFileCollection getAppExtSchemaChangeLogFileCollection() {
        return appExtSchemaChangeLogFileCollection;
    }

    /**
     * Private. Inside this class, a collection argument selects this overload, which keeps the
     * given instance; callers outside can reach only the List overload below.
     */
    @JsonIgnore
    private void setAppExtSchemaChangeLogFileCollection(AppExtSchemaChangeLogFileCollection appExtSchemaChangeLogFileCollection) {
        this.appExtSchemaChangeLogFileCollection = appExtSchemaChangeLogFileCollection;
    }

    /**
     * Wraps the given list in a new collection through the ArrayList copy constructor, so later
     * adds or removals on the list do not reach this object. The entry objects themselves are
     * shared.
     */
    @JsonIgnore
    public void setAppExtSchemaChangeLogFileCollection(List<AppExtSchemaChangeLogFile> appExtSchemaChangeLogFileCollection) {
        this.appExtSchemaChangeLogFileCollection =
                new AppExtSchemaChangeLogFileCollection(appExtSchemaChangeLogFileCollection);
    }


    /**
     * Delegates to the collection's add, which numbers the new entry one past the highest
     * execution order present.
     */
    @JsonIgnore
    public boolean addAppExtSchemaChangeLogFile(long webContentId,
                                                AppExtSchemaChangeLogFile.AppExtLogFileType appExtLogFileType) {
        return this.getAppExtSchemaChangeLogFileCollection().add(webContentId, appExtLogFileType);
    }
}
