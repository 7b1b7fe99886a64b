/*
 * Flattens a persisted data type of any kind into one transfer object that has a field for every
 * kind-specific attribute. The copy constructor tests the source's runtime class for each field
 * and fills only the attributes that class has, leaving the rest null or false. It then hands
 * everything to the full constructor, which also derives the atomic flag from the enum. For JSON,
 * the kind travels as its integer code through getDataTypeEnumValue and setDataTypeEnumValue,
 * while the enum-typed accessors are hidden with JsonIgnore.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.VersionedEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class DataTypeDTO extends VersionedEntity {

    /**
     * Kind of data type. The full constructor needs it non-null because it reads isAtomic from it,
     * and getDataTypeEnumValue also dereferences it.
     */
    private DataTypeEnum dataTypeEnum;
    private Long displayContextId;
    /**
     * Copied from dataTypeEnum.isAtomic() only in the full constructor. setDataTypeEnum and
     * setDataTypeEnumValue leave it unchanged, so set both when changing the kind after
     * construction.
     */
    private boolean isAtomic;
    private String name;
    /**
     * Filled only when the source is a StructLookUpTypePersisted; null otherwise.
     */
    private Long referencedStructTypeId;
    /**
     * Filled only for an ArrayTypePersisted source.
     */
    private Long arrayElementTypeId;
    /**
     * Key and value type ids are both filled only for a MapTypePersisted source.
     */
    private Long mapKeyTypeId;
    private Long mapValueTypeId;
    /**
     * apiName through isTransactional, plus the two snapshot flags below, come only from a
     * StructTypePersisted source. For other kinds the strings stay null and the flags false.
     */
    private String apiName;
    private String displayName;
    private String pluralDisplayName;
    private String recordName;
    private String description;
    private boolean isVersioningEnabled;
    private boolean isValidTimelineEnabled;
    private boolean isTransactionTimelineEnabled;
    private boolean isExternalIdNeeded;
    private String externalIdFieldName;
    private boolean isTransactional;

    private boolean isCompleteSnapshot;
    private boolean isIncrementalSnapshot;

    /**
     * These three come only from an ApplicationTypePersisted source and are null for every other
     * kind.
     */
    private Long applicationDataTypeCustomWebAppContentId;
    /**
     * Boxed, so besides true or false it can be null, which it is for non-application sources.
     */
    private Boolean isCustomAppExtensionSchemaNeeded;

    private String appExtSchemaChangLogFiles;



    /**
     * Leaves every reference null and every boolean false, including isAtomic, whatever kind is
     * set later.
     */
    public DataTypeDTO() {
    }

    /**
     * id, entityCode and isDeleted go to VersionedEntity and every other argument is stored as
     * given. dataTypeEnum also supplies isAtomic, so a null dataTypeEnum throws
     * NullPointerException here.
     */
    public DataTypeDTO(Long id, String entityCode, DataTypeEnum dataTypeEnum, Long displayContextId, String name,
                          boolean isDeleted, Long referencedStructTypeId, Long arrayElementTypeId, Long mapKeyTypeId,
                          Long mapValueTypeId, String apiName, String displayName, String pluralDisplayName, String recordName,
                          String description, boolean isVersioningEnabled, boolean isValidTimelineEnabled,
                          boolean isTransactionTimelineEnabled, boolean isExternalIdNeeded, String externalIdFieldName,
                          boolean isTransactional, Long applicationDataTypeCustomWebAppContentId,
                          Boolean isCustomAppExtensionSchemaNeeded, String appExtSchemaChangLogFiles, boolean isCompleteSnapshot,
                          boolean isIncrementalSnapshot) {
        super(id, entityCode, isDeleted);
        this.dataTypeEnum = dataTypeEnum;
        this.displayContextId = displayContextId;
        this.isAtomic = dataTypeEnum.isAtomic();
        this.name = name;
        this.referencedStructTypeId = referencedStructTypeId;
        this.arrayElementTypeId = arrayElementTypeId;
        this.mapKeyTypeId = mapKeyTypeId;
        this.mapValueTypeId = mapValueTypeId;
        this.apiName = apiName;
        this.displayName = displayName;
        this.pluralDisplayName = pluralDisplayName;
        this.recordName = recordName;
        this.description = description;
        this.isVersioningEnabled = isVersioningEnabled;
        this.isValidTimelineEnabled = isValidTimelineEnabled;
        this.isTransactionTimelineEnabled = isTransactionTimelineEnabled;
        this.isExternalIdNeeded = isExternalIdNeeded;
        this.externalIdFieldName = externalIdFieldName;
        this.isTransactional = isTransactional;
        this.applicationDataTypeCustomWebAppContentId = applicationDataTypeCustomWebAppContentId;
        this.isCustomAppExtensionSchemaNeeded = isCustomAppExtensionSchemaNeeded;
        this.appExtSchemaChangLogFiles = appExtSchemaChangLogFiles;
        this.isCompleteSnapshot = isCompleteSnapshot;
        this.isIncrementalSnapshot = isIncrementalSnapshot;

    }

    /**
     * Each argument is chosen by an instanceof test on the source's runtime class. Example: for an
     * ArrayTypePersisted only arrayElementTypeId is taken from the source, and every struct, map,
     * lookup and application field becomes null or false; for a MapTypePersisted both mapKeyTypeId
     * and mapValueTypeId are filled. A source that is an instance of several of these classes gets
     * the fields of each. Id, entity code, kind, display context, name and deleted flag are read
     * for every source.
     */
    public DataTypeDTO(DataTypePersisted dataTypePersisted) {
        this(dataTypePersisted.getId(), dataTypePersisted.getEntityCode(), dataTypePersisted.getDataTypeEnum(),
                dataTypePersisted.getDisplayContextId(), dataTypePersisted.getName(), dataTypePersisted.isDeleted(),
                dataTypePersisted instanceof StructLookUpTypePersisted
                        ? ((StructLookUpTypePersisted) dataTypePersisted).getReferencedStructTypeId()
                        : null,
                dataTypePersisted instanceof ArrayTypePersisted
                        ? ((ArrayTypePersisted) dataTypePersisted).getElementTypeId()
                        : null,
                dataTypePersisted instanceof MapTypePersisted
                        ? ((MapTypePersisted) dataTypePersisted).getKeyTypeId()
                        : null,
                dataTypePersisted instanceof MapTypePersisted
                        ? ((MapTypePersisted) dataTypePersisted).getValueTypeId()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).getApiName()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).getDisplayName()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).getPluralDisplayName()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).getRecordName()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).getDescription()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isVersioningEnabled()
                        : false,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isValidTimelineEnabled()
                        : false,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isTransactionTimelineEnabled()
                        : false,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isExternalIdNeeded()
                        : false,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).getExternalIdFieldName()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isTransactional()
                        : false,
                dataTypePersisted instanceof ApplicationTypePersisted
                        ? ((ApplicationTypePersisted) dataTypePersisted).getApplicationDataTypeCustomWebAppContentId()
                        : null,
                dataTypePersisted instanceof ApplicationTypePersisted
                        ? ((ApplicationTypePersisted) dataTypePersisted).getCustomAppExtensionSchemaNeeded()
                        : null,
                dataTypePersisted instanceof ApplicationTypePersisted
                        ? ((ApplicationTypePersisted) dataTypePersisted).getAppExtSchemaChangLogFiles()
                        : null,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isCompleteSnapshot()
                        : false,
                dataTypePersisted instanceof StructTypePersisted
                        ? ((StructTypePersisted) dataTypePersisted).isIncrementalSnapshot()
                        : false);
    }

    /**
     * Hidden from JSON so the kind is exchanged only as its integer code through
     * getDataTypeEnumValue and setDataTypeEnumValue.
     */
    @JsonIgnore
    public DataTypeEnum getDataTypeEnum() {
		return dataTypeEnum;
	}

    @JsonIgnore
	public void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
		this.dataTypeEnum = dataTypeEnum;
	}

    /**
     * Code of the current kind, e.g. 4 for LONG. Throws NullPointerException while dataTypeEnum is
     * null, as after the no-argument constructor.
     */
    public int getDataTypeEnumValue() {
		return dataTypeEnum.getValue();
	}

    /**
     * Maps the code back through DataTypeEnum.valueOf(int). A code with no constant, such as 14,
     * sets the kind to null, and isAtomic is not recomputed either way.
     */
    public void setDataTypeEnumValue(int dataTypeEnum) {
        this.setDataTypeEnum(DataTypeEnum.valueOf(dataTypeEnum));
    }

    /**
     * Unboxes the stored Long, so this throws NullPointerException while displayContextId is null.
     */
    public long getDisplayContextId() {
        return displayContextId;
    }

    /**
     * The primitive argument is boxed into the Long field, so this setter cannot put the field
     * back to null.
     */
    public void setDisplayContextId(long displayContextId) {
        this.displayContextId = displayContextId;
    }

    /**
     * Reflects the kind given at construction or the last setAtomic call, not necessarily the
     * current dataTypeEnum.
     */
    public boolean isAtomic() {
        return isAtomic;
    }

    public void setAtomic(boolean atomic) {
        isAtomic = atomic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getReferencedStructTypeId() {
        return referencedStructTypeId;
    }

    public void setReferencedStructTypeId(Long referencedStructTypeId) {
        this.referencedStructTypeId = referencedStructTypeId;
    }

    public Long getArrayElementTypeId() {
        return arrayElementTypeId;
    }

    public void setArrayElementTypeId(Long arrayElementTypeId) {
        this.arrayElementTypeId = arrayElementTypeId;
    }

    public Long getMapKeyTypeId() {
        return mapKeyTypeId;
    }

    public void setMapKeyTypeId(Long mapKeyTypeId) {
        this.mapKeyTypeId = mapKeyTypeId;
    }

    public Long getMapValueTypeId() {
        return mapValueTypeId;
    }

    public void setMapValueTypeId(Long mapValueTypeId) {
        this.mapValueTypeId = mapValueTypeId;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPluralDisplayName() {
        return pluralDisplayName;
    }

    public void setPluralDisplayName(String pluralDisplayName) {
        this.pluralDisplayName = pluralDisplayName;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVersioningEnabled() {
        return isVersioningEnabled;
    }

    public void setVersioningEnabled(boolean versioningEnabled) {
        isVersioningEnabled = versioningEnabled;
    }

    public boolean isValidTimelineEnabled() {
        return isValidTimelineEnabled;
    }

    public void setValidTimelineEnabled(boolean validTimelineEnabled) {
        isValidTimelineEnabled = validTimelineEnabled;
    }

    public boolean isCompleteSnapshot() {
        return isCompleteSnapshot;
    }

    public void setCompleteSnapshot(boolean completeSnapshot) {
        isCompleteSnapshot = completeSnapshot;
    }

    public boolean isIncrementalSnapshot() {
        return isIncrementalSnapshot;
    }

    public void setIncrementalSnapshot(boolean incrementalSnapshot) {
        isIncrementalSnapshot = incrementalSnapshot;
    }

    public boolean isTransactionTimelineEnabled() {
        return isTransactionTimelineEnabled;
    }

    public void setTransactionTimelineEnabled(boolean transactionTimelineEnabled) {
        isTransactionTimelineEnabled = transactionTimelineEnabled;
    }

    public boolean isExternalIdNeeded() {
        return isExternalIdNeeded;
    }

    public void setExternalIdNeeded(boolean externalIdNeeded) {
        isExternalIdNeeded = externalIdNeeded;
    }

    public String getExternalIdFieldName() {
        return externalIdFieldName;
    }

    public void setExternalIdFieldName(String externalIdFieldName) {
        this.externalIdFieldName = externalIdFieldName;
    }

    /**
     * Read from StructTypePersisted.isTransactional() by the copy constructor; false for every
     * other kind.
     */
    public boolean isTransactional() {
        return isTransactional;
    }

    public void setTransactional(boolean transactional) {
        isTransactional = transactional;
    }

    public Long getApplicationDataTypeCustomWebAppContentId() {
        return applicationDataTypeCustomWebAppContentId;
    }

    public void setApplicationDataTypeCustomWebAppContentId(Long applicationDataTypeCustomWebAppContentId) {
        this.applicationDataTypeCustomWebAppContentId = applicationDataTypeCustomWebAppContentId;
    }

    /**
     * Returns the boxed value as stored, possibly null, so unboxing it into a boolean without a
     * check throws NullPointerException.
     */
    public Boolean getCustomAppExtensionSchemaNeeded() {
        return isCustomAppExtensionSchemaNeeded;
    }

    public void setCustomAppExtensionSchemaNeeded(Boolean customAppExtensionSchemaNeeded) {
        isCustomAppExtensionSchemaNeeded = customAppExtensionSchemaNeeded;
    }

    /**
     * Kept and returned as one string; this class does not split or parse it.
     */
    public String getAppExtSchemaChangLogFiles() {
        return appExtSchemaChangLogFiles;
    }

    public void setAppExtSchemaChangLogFiles(String appExtSchemaChangLogFiles) {
        this.appExtSchemaChangLogFiles = appExtSchemaChangLogFiles;
    }
}
