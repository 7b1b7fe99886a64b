/*
 * Models a persisted struct data type: an ordered list of fields plus naming, timeline, snapshot
 * and external-id settings, from which it derives table names, view names, validation errors and
 * PostgreSQL projection and join fragments. The add*IfNotExists methods append system fields (ID,
 * external ID, is_deleted, created/modified by/on) to the shared field list. Most readers iterate
 * getSortedFields, so column order follows field id with null ids first. The isContains* checks
 * read each field's DataTypeEnum, so field data types must be set before validation,
 * importable-field or projection methods are called. Versioning and the two timeline flags decide
 * which table and view names apply.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.Entity;
import com.tellario.core.model.ErrorCodes;
import com.tellario.core.model.ValidationError;
import com.tellario.util.RandomString;
import com.tellario.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * StructTypePersisted represents a data type that can contain various different fields and
 * also data types.
 */
public class StructTypePersisted extends DataTypePersisted {

    /**
     * Mutable and shared: the add*IfNotExists methods append to this list in place, so it must be
     * non-null and modifiable before any of them runs.
     */
    private List<StructFieldPersisted> fields;

    /**
     * Checked by validate: it must pass the alphanumeric-with-underscore test and must not equal
     * the name ignoring case.
     */
    private String apiName;

    /**
     * A user friendly name used for display.
     */
    private String displayName;

    /**
     * A plural name for display name.
     */
    private String pluralDisplayName;

    private String recordName;

    /**
     * User provided description. Will be used to provide details about the context
     * and also the usage of this Struct Type
     */
    private String description;

    /**
     * Besides its own getter, this flag forces isExternalIdNeeded to true and separates
     * isVersionedBiTemporal from isBiTemporal.
     */
    private boolean isVersioningEnabled;

    /**
     * Only in combination with the transaction timeline flag does this affect table and view
     * naming; see isVersionedBiTemporal and isBiTemporal.
     */
    private boolean isValidTimelineEnabled;

    private boolean isTransactionTimelineEnabled;

    /**
     * Whether an external ID field, used to uniquely identify a record, is needed.
     */
    private boolean isExternalIdNeeded;

    /**
     * May be blank, in which case getExternalIdFieldName substitutes name + "_external_id".
     */
    private String externalIdFieldName;

    /**
     * Either snapshot flag makes getTableName use the snapshot table, but only when neither
     * bi-temporal variant applies.
     */
    private boolean isCompleteSnapshot;

    private boolean isIncrementalSnapshot;

    private boolean isTransactional;


    /**
     * Built with a reference to this instance; getTableName and getApplicationViewName ask it for
     * the revisions, snapshot and versioned view names. It is final, so each instance, clones
     * included, has its own.
     */
    private final StructTypePersistedConventionBasedNames structTypePersistedConventionBasedNames = new StructTypePersistedConventionBasedNames(this);

    /**
     * Exposed through getBulkOperationIdColumnName so serialized output carries the column name
     * alongside the instance data.
     */
    public static final String BULK_OPERATION_ID_COLUMN_NAME = "___operation_id";
    public static final String RECORD_ID_COLUMN_NAME = "__record_id";

    public StructTypePersisted() {
    }

    /**
     * Copies the given fields into a new ArrayList, so later add*IfNotExists calls work even if
     * the caller passed an unmodifiable collection, and never touch the caller's collection. A
     * fresh entity code comes from RandomString.
     */
    public StructTypePersisted(final Long id, final Collection<StructFieldPersisted> fields, final String name, final Long displayContextId) {
        super(id, RandomString.getRandomCode(), name, displayContextId);
        this.fields = new ArrayList<>(fields);
    }

    public StructTypePersisted(final Long id,
                               final String entityCode,
                               final List<StructFieldPersisted> fields,
                               final String name, Long displayContextId, String apiName, String displayName
            , String pluralDisplayName, String recordName, String description, final boolean isVersioningEnabled
            , final boolean isValidTimelineEnabled, final boolean isTransactionTimelineEnabled
            , final boolean isExternalIdNeeded, final String externalIdFieldName, final boolean isTransactional, final boolean isCompleteSnapshot, final boolean isIncrementalSnapshot) {
        // Unlike the shorter constructor, the fields list is stored as given, so appends from
        // add*IfNotExists land in the caller's list and fail with UnsupportedOperationException if
        // that list is unmodifiable.
        super(id, entityCode, name, displayContextId);
        this.fields = fields;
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
        this.isCompleteSnapshot = isCompleteSnapshot;
        this.isIncrementalSnapshot = isIncrementalSnapshot;
    }


    public StructTypePersisted(final DataTypeDTO dataTypeDTO, final List<StructFieldPersisted> fields) {
        // Copies every setting from the DTO one to one, converting the display context id with
        // Long.valueOf; the fields come from the separate argument rather than the DTO.
        this(dataTypeDTO.getId(), dataTypeDTO.getEntityCode(), fields, dataTypeDTO.getName()
                , Long.valueOf(dataTypeDTO.getDisplayContextId()), dataTypeDTO.getApiName(), dataTypeDTO.getDisplayName()
                , dataTypeDTO.getPluralDisplayName(), dataTypeDTO.getRecordName(), dataTypeDTO.getDescription(), dataTypeDTO.isVersioningEnabled(),
                dataTypeDTO.isValidTimelineEnabled(),
                dataTypeDTO.isTransactionTimelineEnabled(), dataTypeDTO.isExternalIdNeeded(),
                dataTypeDTO.getExternalIdFieldName(), dataTypeDTO.isTransactional()
                , dataTypeDTO.isCompleteSnapshot(), dataTypeDTO.isIncrementalSnapshot());
    }


    public List<StructFieldPersisted> getFields() {
        return fields;
    }

    /**
     * Returns a new list, leaving the stored order untouched, ordered by Entity id ascending with
     * null ids first; ids [5, null, 2] give [null, 2, 5]. The elements are the same objects, so
     * changes made to them reach the stored fields.
     */
    public List<StructFieldPersisted> getSortedFields() {
        return fields.stream()
                .sorted(Comparator.comparing(Entity::getId, Comparator.nullsFirst(Comparator.naturalOrder())))
                .collect(Collectors.toList());
    }

    public void setFields(List<StructFieldPersisted> fields) {
        this.fields = fields;
    }

    @JsonIgnore
    public Optional<StructFieldPersisted> getFieldByCode(final String fieldEntityCode) {
        // Entity codes are compared ignoring case, and only the first match in stored (unsorted)
        // order is returned; no match gives an empty Optional.
        return fields.stream().filter(structFieldPersisted ->
                structFieldPersisted.getEntityCode().equalsIgnoreCase(fieldEntityCode)).findFirst();
    }

    @JsonIgnore
    public void setFieldDataType(Map<Long, DataTypePersisted> dataTypePersistedById) {
        // Iterates over a sorted copy, but each field object is shared, so setDataType updates the
        // stored fields. Atomic fields are left alone, as are non-atomic fields whose data type id
        // is absent from the map; those keep whatever data type they already had.
        getSortedFields().forEach(structFieldPersisted -> {
            if (!structFieldPersisted.isAtomic()) {
                if (dataTypePersistedById.containsKey(structFieldPersisted.getDataTypeId())) {
                    structFieldPersisted.setDataType(dataTypePersistedById.get(structFieldPersisted.getDataTypeId()));
                }
            }
        });
    }

    @JsonIgnore
    public boolean isContainsID() {
        // A null field list is treated as having no ID field; an empty list also yields false
        // because anyMatch on an empty stream is false.
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.ID);
    }


    @JsonIgnore
    public boolean isContainsModifiedBy() {
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.MODIFIED_BY);
    }

    @JsonIgnore
    public boolean isContainsModifiedOn() {
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.MODIFIED_ON);
    }

    @JsonIgnore
    public boolean isContainsDeleted() {
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.IS_DELETED);
    }

    @JsonIgnore
    public boolean isContainsCreatedOn() {
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.CREATED_ON);
    }

    @JsonIgnore
    public boolean isContainsCreatedBy() {
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.CREATED_BY);
    }

    /**
     * For a struct named "orders" this yields "orders_id", used both as the new field's name and
     * as its second name argument.
     */
    private String getDefaultIDFieldName() {
        return getName() + "_id";
    }

    private StructFieldPersisted createNewIDField() {

        // The owning struct's id is passed in so the new field is tied to this struct.
        return new StructFieldPersisted(null, null, getDefaultIDFieldName(), new AtomicDataTypePersisted.IDTypePersisted(),
                false, false, getId(),
                getDefaultIDFieldName(), "Unique Identifier (key) for " + getName(), null, false);
    }

    /**
     * Idempotent: a second call finds the ID field added by the first and appends nothing.
     * Requires a non-null, modifiable field list.
     */
    public void addNewIDFieldIfNotExists() {
        if (!isContainsID()) {
            final StructFieldPersisted newIDField = createNewIDField();
            fields.add(newIDField);
        }
    }

    @JsonIgnore
    public StructFieldPersisted getIDField() {
        // Selected by DataTypeEnum.ID, the same test isContainsID uses.
        final List<StructFieldPersisted> idFields = getFields()
                .stream()
                .filter(structFieldPersisted ->
                        structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.ID)
                .collect(Collectors.toList());

        //This system defined field should be defined just once
        assert idFields.size() == 1;

        // The assert is only checked when assertions are enabled; otherwise an empty list makes
        // get(0) throw IndexOutOfBoundsException, and with several ID fields the first in stored
        // order is returned.
        return idFields.get(0);
    }


    @JsonIgnore
    public boolean isContainsExternalID() {
        if (getFields() == null) {
            return false;
        }
        return getFields().stream().anyMatch(structFieldPersisted ->
                structFieldPersisted.getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID);
    }

    /**
     * For a struct named "orders" this gives "orders_external_id".
     */
    private String getDefaultExternalIDFieldName() {
        return getName() + "_external_id";
    }

    private StructFieldPersisted createNewExternalIDField() {
        // The field name goes through getExternalIdFieldName, so a configured name wins and a
        // blank one falls back to the default; the second name argument always uses the default.
        return new StructFieldPersisted(null, null, getExternalIdFieldName(), new AtomicDataTypePersisted.ExternalIDTypePersisted(),
                true, false, getId(),
                getDefaultExternalIDFieldName(), "Unique Identifier (key) for " + getName(), null, false);
    }

    private StructFieldPersisted createNewIsDeletedField() {
        return new StructFieldPersisted(null, null, "is_deleted", new AtomicDataTypePersisted.IsDeletedPersisted(),
                false, false, getId(),
                "is_deleted", "Identifies if this record is deleted", null, false);
    }

    private StructFieldPersisted createNewModifiedByField() {
        return new StructFieldPersisted(null, null, "modified_by", new AtomicDataTypePersisted.ModifiedByPersisted(),
                false, false, getId(),
                "modified_by", "Identifies who updated this record last", null, false);
    }

    private StructFieldPersisted createNewCreatedByField() {
        return new StructFieldPersisted(null, null, "created_by", new AtomicDataTypePersisted.CreatedByPersisted(),
                false, false, getId(),
                "created_by", "Identifies who created this record", null, false);
    }

    private StructFieldPersisted createNewCreatedOnField() {
        return new StructFieldPersisted(null, null, "created_on", new AtomicDataTypePersisted.CreatedOnPersisted(),
                false, false, getId(),
                "created_on", "Identifies when this record was created", null, false);
    }

    private StructFieldPersisted createNewModifiedOnField() {
        return new StructFieldPersisted(null, null, "modified_on", new AtomicDataTypePersisted.ModifiedOnPersisted(),
                false, false, getId(),
                "modified_on", "Identifies when this record was modified last", null, false);
    }

    public void addNewExternalIDFieldIfNotExists() {
        // Returns without adding anything when no external id is needed; because
        // isExternalIdNeeded is forced true by versioning, a versioned struct always gets one.
        if (!isExternalIdNeeded()) {
            return;
        }
        if (!isContainsExternalID()) {
            final StructFieldPersisted newExternalIDField = createNewExternalIDField();
            fields.add(newExternalIDField);
        }
    }

    public void addNewIsDeletedFieldIfNotExists() {
        if (!isContainsDeleted()) {
            final StructFieldPersisted newDeletedField = createNewIsDeletedField();
            fields.add(newDeletedField);
        }
    }

    public void addNewCreatedByFieldIfNotExists() {
        if (!isContainsCreatedBy()) {
            final StructFieldPersisted newCreatedBy = createNewCreatedByField();
            fields.add(newCreatedBy);
        }
    }

    public void addNewCreatedOnFieldIfNotExists() {
        if (!isContainsCreatedOn()) {
            final StructFieldPersisted newCreatedOn = createNewCreatedOnField();
            fields.add(newCreatedOn);
        }
    }

    public void addNewModifiedOnFieldIfNotExists() {
        if (!isContainsModifiedOn()) {
            StructFieldPersisted modifiedOnField = createNewModifiedOnField();
            fields.add(modifiedOnField);
        }
    }

    public void addNewModifiedByIfNotExists() {
        if (!isContainsModifiedBy()) {
            final StructFieldPersisted modifiedBy = createNewModifiedByField();
            fields.add(modifiedBy);
        }
    }

    @JsonIgnore
    public StructFieldPersisted getExternalIDField() {
        // Selects by each field's own isExternalID rather than by the DataTypeEnum.EXTERNAL_ID
        // comparison that isContainsExternalID uses; the same assertion caveat as getIDField
        // applies.
        final List<StructFieldPersisted> externalIdFields = getFields()
                .stream()
                .filter(structFieldPersisted ->
                        structFieldPersisted.isExternalID()).collect(Collectors.toList());

        //This system defined field should be defined just once
        assert externalIdFields.size() == 1;

        return externalIdFields.get(0);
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

    public StructTypePersisted cloneWithUpdatedFields(List<StructFieldPersisted> updatedFields) {
        // Keeps the existing entity code rather than drawing a new random one, and stores
        // updatedFields without copying; the clone gets its own convention-based names object from
        // the field initializer.
        return new StructTypePersisted(getId(), getEntityCode(), updatedFields, getName(), getDisplayContextId(),
                getApiName(), getDisplayName(), getPluralDisplayName(), getRecordName(), getDescription(),
                isVersioningEnabled(), isValidTimelineEnabled(), isTransactionTimelineEnabled(),
                isExternalIdNeeded(), getExternalIdFieldName(), isTransactional(), isCompleteSnapshot(), isIncrementalSnapshot());
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getImportableFieldNamesAsCommaSeparatedList() {
        // Staging column names joined by a bare comma, e.g. "a,b"; no importable fields gives an
        // empty string.
        return getImportableFields()
                .stream().map(StructFieldPersisted::getColumnNameForStaging)
                .collect(Collectors.joining(","));
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getImportableFieldNamesAsCommaSeparatedListWithoutExternalId() {
        // Same list as the previous method minus fields flagged isExternalID, which includes the
        // struct's own external id but not the negated-id lookup clones unless they report it too.
        return getImportableFields()
                .stream()
                .filter(structFieldPersisted -> !structFieldPersisted.isExternalID())
                .map(StructFieldPersisted::getColumnNameForStaging)
                .collect(Collectors.joining(","));
    }

    public String getExternalIdFieldName() {
        // Falls back to name + "_external_id" whenever StringUtils.isBlank accepts the stored
        // value, so callers never see a blank name from here.
        if (StringUtils.isBlank(externalIdFieldName)) {
            return getDefaultExternalIDFieldName();
        }
        return externalIdFieldName;
    }

    public void setExternalIdFieldName(String externalIdFieldName) {
        this.externalIdFieldName = externalIdFieldName;
    }

    public boolean isVersioningEnabled() {
        return this.isVersioningEnabled;
    }

    public void setVersioningEnabled(boolean versioningEnabled) {
        isVersioningEnabled = versioningEnabled;
    }

    public boolean isValidTimelineEnabled() {
        return this.isValidTimelineEnabled;
    }

    public void setValidTimelineEnabled(boolean validTimelineEnabled) {
        isValidTimelineEnabled = validTimelineEnabled;
    }

    public boolean isTransactionTimelineEnabled() {
        return this.isTransactionTimelineEnabled;
    }

    public void setTransactionTimelineEnabled(boolean transactionTimelineEnabled) {
        isTransactionTimelineEnabled = transactionTimelineEnabled;
    }

    public boolean isCompleteSnapshot() {
        return this.isCompleteSnapshot;
    }

    public void setCompleteSnapshot(boolean completeSnapshot) {
        isCompleteSnapshot = completeSnapshot;
    }


    public boolean isIncrementalSnapshot() {
        return this.isIncrementalSnapshot;
    }

    public void setIncrementalSnapshot(boolean incrementalSnapshot) {
        isIncrementalSnapshot = incrementalSnapshot;
    }

    public boolean isExternalIdNeeded() {
        // Versioning overrides the stored flag: with versioning on this returns true even if
        // setExternalIdNeeded(false) was called, and the stored flag becomes visible again once
        // versioning is turned off.
        if (isVersioningEnabled()) {
            return true;
        }
        return this.isExternalIdNeeded;
    }

    public void setExternalIdNeeded(boolean externalIdNeeded) {
        isExternalIdNeeded = externalIdNeeded;
    }

    /**
     * Checks if the timeline is Versioned and also bi-temporal
     */
    @JsonIgnore
    public boolean isVersionedBiTemporal() {
        // Requires all three flags; versioning with only one timeline matches neither this nor
        // isBiTemporal.
        return isVersioningEnabled() && isTransactionTimelineEnabled() && isValidTimelineEnabled();
    }

    /**
     * Checks if the timeline is non-versioned only bi-temporal
     */
    @JsonIgnore
    public boolean isBiTemporal() {
        // Differs from isVersionedBiTemporal only in the versioning flag, so the two are never
        // both true.
        return !isVersioningEnabled() && isTransactionTimelineEnabled() && isValidTimelineEnabled();
    }

    public StructTypePersistedConventionBasedNames getStructTypePersistedConventionBasedNames() {
        return structTypePersistedConventionBasedNames;
    }

    @JsonIgnore
    public void setStructTypePersistedConventionBasedNames(StructTypePersistedConventionBasedNames structTypePersistedConventionBasedNames) {
    }

    public boolean isTransactional() {
        return this.isTransactional;
    }

    public void setTransactional(boolean transactional) {
        isTransactional = transactional;
    }

    @JsonIgnore
    public String getTableName() {
        // Precedence is temporal over snapshot over plain name: a versioned bi-temporal struct
        // that also has a complete snapshot still maps to the revisions table. Versioning with a
        // single timeline and no snapshot flag falls through to the struct name.
        if (isVersionedBiTemporal() || isBiTemporal()) {
            return getStructTypePersistedConventionBasedNames().getRevisionsTableName();
        } else if (isIncrementalSnapshot() || isCompleteSnapshot()) {
            return getStructTypePersistedConventionBasedNames().getSnapshotTableName();
        } else {
            return getName();
        }
    }

    @JsonIgnore
    public String getApplicationViewName() {
        // Any of the four modes selects the versioned view; only a struct with none of them is
        // read through a view named after the struct itself.
        if (isVersionedBiTemporal()
                || isBiTemporal()
                || isIncrementalSnapshot()
                || isCompleteSnapshot()) {
            return getStructTypePersistedConventionBasedNames().getVersionedViewName();
        } else {
            return getName(); //Basic View
        }
    }

    @JsonIgnore
    public Stream<ValidationError> validate() {
        // Errors are accumulated by concatenating streams, so every failed check is reported
        // rather than stopping at the first; the result can be consumed only once.
        Stream<ValidationError> validationErrorStream = Stream.of();

        if (!StringUtils.isAlphaNumericWithUnderscore(getName())) {
            final ValidationError structNameNotValidError = ErrorCodes.getError(4010L,
                    getName());
            validationErrorStream = Stream.concat(validationErrorStream, Stream.of(structNameNotValidError));
        }
        if (!StringUtils.isAlphaNumericWithUnderscore(getApiName())) {
            final ValidationError apiNameNotValidError = ErrorCodes.getError(4014L,
                    getApiName());
            validationErrorStream = Stream.concat(validationErrorStream, Stream.of(apiNameNotValidError));
        }

        // Calls getName() directly, so a null name fails here with a NullPointerException. A name
        // "Orders" with api name "orders" produces error 4013.
        if (getName().equalsIgnoreCase(getApiName())) {
            final ValidationError apiNameError = ErrorCodes.getError(4013L,
                    getApiName());
            validationErrorStream = Stream.concat(validationErrorStream, Stream.of(apiNameError));
        }

        if (!isContainsID()) {
            final ValidationError idNotExistsError = ErrorCodes.getError(4016L,
                    getName());
            validationErrorStream = Stream.concat(validationErrorStream, Stream.of(idNotExistsError));
        }

        // Because isExternalIdNeeded is forced true by versioning, a versioned struct without an
        // external id field always reports 4017.
        if ( isExternalIdNeeded() && !isContainsExternalID()) {
            final ValidationError externalIDNotExistsError = ErrorCodes.getError(4017L,
                    getName());
            validationErrorStream = Stream.concat(validationErrorStream, Stream.of(externalIDNotExistsError));
        }

        // Field-level errors come after struct-level ones; the duplicate-name errors are computed
        // eagerly here, while the invalid-name errors are evaluated only when the stream is
        // consumed.
        validationErrorStream = Stream.concat(validationErrorStream, getDuplicateFieldNameErrors());
        validationErrorStream = Stream.concat(validationErrorStream, getFieldNameInvalidErrors());

        return validationErrorStream;
    }

    private Stream<ValidationError> getDuplicateFieldNameErrors() {
        // Grouping is on the lowercased name, so "Amount" and "amount" collide and produce one
        // 4011 error carrying "amount"; three copies of a name still give one error. groupingBy
        // builds a HashMap, so the order of these errors is not defined.
        Map<String, List<StructFieldPersisted>> groupedByName =
                getFields().stream()
                        .collect(Collectors.groupingBy(field -> field.getName().toLowerCase()));

        return groupedByName.entrySet().stream()
                .filter(fieldsByName -> fieldsByName.getValue().size() > 1)
                .map(Map.Entry::getKey)
                .map(duplicateName -> ErrorCodes.getError(4011L, duplicateName));

    }

    private Stream<ValidationError> getFieldNameInvalidErrors() {
        // One 4012 error per offending field, in stored order; two fields with the same bad name
        // give two errors.
        return getFields().stream()
                .filter(field -> !StringUtils.isAlphaNumericWithUnderscore(field.getName()))
                .map(field -> ErrorCodes.getError(4012L, field.getName()));
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getStagingTableName() {
        // For name "orders" and id 42 this yields "orders__42__staging".
        return String.format("%s__%d__staging", getName(), getId());
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getStagingErrorTableName() {
        // With the example above, "orders__42__staging_errors".
        return getStagingTableName() + "_errors";
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getBulkOperationIdColumnName() {
        return BULK_OPERATION_ID_COLUMN_NAME;
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getRecordIdColumnName() {
        return RECORD_ID_COLUMN_NAME;
    }

    @JsonIgnore
    public List<StructFieldPersisted> getAllLookUpFieldsWithReferencedStructsThatHaveExternalId() {
        // Every field passing isLookUp is assumed to have a StructLookUpTypePersisted data type;
        // the cast fails otherwise. Matching fields are cloned with their id negated, e.g. id 7
        // becomes -7, so a clone differs in sign from its source for any nonzero id. The result is
        // unmodifiable.
        return getSortedFields().stream().filter(structFieldPersisted -> structFieldPersisted.isLookUp())
                .filter(structFieldPersisted -> ((StructLookUpTypePersisted) structFieldPersisted.getDataType()).getReferencedStructType().isContainsExternalID())
                .map(structFieldPersisted -> structFieldPersisted.cloneLookUpWithNewID(structFieldPersisted.getId() * -1L))
                .collect(Collectors.toUnmodifiableList());
    }

    @JsonIgnore
    public List<StructFieldPersisted> getAllLookUpFieldsWithReferencedStructsThatAreVersionedBiTemporalOrBiTemporal() {
        // Returns the original lookup field objects, not clones, in id order; the list is
        // unmodifiable.
        return getSortedFields().stream().filter(structFieldPersisted -> structFieldPersisted.isLookUp())
                .filter(structFieldPersisted ->
                        ((StructLookUpTypePersisted) structFieldPersisted.getDataType()).getReferencedStructType().isVersionedBiTemporal()
                                || ((StructLookUpTypePersisted) structFieldPersisted.getDataType()).getReferencedStructType().isBiTemporal())
                .collect(Collectors.toUnmodifiableList());
    }

    @JsonIgnore
    public String getStagingTableAlias() {
        return "stagingTable";
    }

    @JsonIgnore
    public String getAllFieldsPostgresSQLProjectionsWithFieldCastToDataTypeWithStagingTableAliasPrefixed() {
        // The internal ID column is skipped only when an external id exists, so without one the
        // internal id stays in the projection. Columns are cast to field data types, prefixed with
        // "stagingTable.", and lookups and is_deleted are coalesced.
        return getAllFieldsPostgresSQLProjections(
                false,
                isContainsExternalID(),
                true,
                false,
                getStagingTableAlias() + ".",
                false,
                true, true);
    }

    @JsonIgnore
    public String getAllFieldsPostgresSQLProjectionsWithFieldCastToDataTypeWithStagingTableAliasPrefixedWithoutIds() {
        // Unlike the previous method, both the internal and external id columns are always left
        // out.
        return getAllFieldsPostgresSQLProjections(
                false,
                true,
                true,
                true,
                getStagingTableAlias() + ".",
                false,
                true, true);
    }

    @JsonIgnore
    public boolean isAnyLookupVersionedBiTemporalOrBiTemporal() {
        // Builds the full filtered list just to test emptiness.
        return !getAllLookUpFieldsWithReferencedStructsThatAreVersionedBiTemporalOrBiTemporal().isEmpty();
    }

    @JsonIgnore
    public String getAllFieldsPostgresSQLProjections(boolean isTypeCastBooleanToText, boolean skipID, boolean isCastToFieldDataType) {
        // Defaults: external id kept and no column prefix.
        return getAllFieldsPostgresSQLProjections(isTypeCastBooleanToText, skipID, isCastToFieldDataType, false, null);
    }

    public String getAllFieldsPostgresSQLProjections(boolean isTypeCastBooleanToText, boolean skipID, boolean isCastToFieldDataType, boolean skipExternalID, String prefixEachColumnWith) {
        // Adds the default of no field-to-data-type mapping.
        return getAllFieldsPostgresSQLProjections(isTypeCastBooleanToText, skipID, isCastToFieldDataType,
                skipExternalID, prefixEachColumnWith, false);
    }

    public String getAllFieldsPostgresSQLProjections(boolean isTypeCastBooleanToText, boolean skipID, boolean isCastToFieldDataType, boolean skipExternalID,
                                                     String prefixEachColumnWith, boolean isMapFieldToDataType) {
        return getAllFieldsPostgresSQLProjections(isTypeCastBooleanToText, skipID, isCastToFieldDataType, skipExternalID, prefixEachColumnWith, isMapFieldToDataType, false);
    }

    @JsonIgnore
    public String getAllFieldsPostgresSQLProjections(boolean isTypeCastBooleanToText, boolean skipID,
                                                     boolean isCastToFieldDataType, boolean skipExternalID,
                                                     String prefixEachColumnWith, boolean isMapFieldToDataType,
                                                     boolean isCoalesceLookup) {
        // Adds the default of no is_deleted coalescing before reaching the full overload.
        return getAllFieldsPostgresSQLProjections(isTypeCastBooleanToText, skipID, isCastToFieldDataType,
                skipExternalID, prefixEachColumnWith, isMapFieldToDataType, isCoalesceLookup, false);
    }

    public String getAllFieldsPostgresSQLProjections(boolean isTypeCastBooleanToText, boolean skipID,
                                                     boolean isCastToFieldDataType, boolean skipExternalID,
                                                     String prefixEachColumnWith, boolean isMapFieldToDataType,
                                                     boolean isCoalesceLookup, boolean isCoalesceIsDeleted) {
        // Columns follow id order. The internal ID is dropped only when skipID is set, the
        // external id only when skipExternalID is set, and audit fields always. Each remaining
        // field renders its own projection from the flags, and the parts are joined with bare
        // commas; if nothing survives the result is an empty string.
        return getSortedFields().stream()
                .filter(structFieldPersisted -> !skipID || !structFieldPersisted.isInternalID())
                .filter(structFieldPersisted -> !skipExternalID || !structFieldPersisted.isExternalID())
                .filter(structFieldPersisted -> !structFieldPersisted.isAuditField())
                .map(structFieldPersisted -> structFieldPersisted.getPostgresSQLProjection(
                        isTypeCastBooleanToText, isCastToFieldDataType, isMapFieldToDataType, prefixEachColumnWith, isCoalesceLookup, isCoalesceIsDeleted))
                .collect(Collectors.joining(","));
    }

    @JsonIgnore
    public String getAllLookupFieldRefTableLeftJoinsForImport() {
        // Only lookups whose referenced table has an external id contribute, in id order, and the
        // fragments are concatenated with no separator, so the text from getLeftJoinForLookUp must
        // supply its own spacing.
        return getSortedFields().stream()
                .filter(StructFieldPersisted::isLookUpReferencedTableContainsExternalID)
                .map(structFieldPersisted ->
                        structFieldPersisted.getLeftJoinForLookUp()
                )
                .collect(Collectors.joining());
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public List<String> getImportableFieldNames() {
        return getImportableFields()
                .stream().map(structFieldPersisted -> structFieldPersisted.getColumnNameForStaging())
                .collect(Collectors.toList());

    }

    /**
     * With fields ID(1), external id(2), name(3) and lookup(4) to a struct with an external id,
     * and none of audit type, the result is [2, 3, 4, clone -4]. The ID is dropped only because an
     * external id exists, and the lookup appears twice: once as itself and once as its negated-id
     * clone.
     */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public List<StructFieldPersisted> getImportableFields() {

        Stream<StructFieldPersisted> allSelfFieldsExceptID
                = isContainsExternalID() ? getFieldsExceptID() : getSortedFields().stream();

        Stream<StructFieldPersisted> allFieldsExceptIdAndAudit
                = allSelfFieldsExceptID.filter(field -> !field.getDataType().getDataTypeEnum().isAuditField());

        List<StructFieldPersisted> allLookUpFieldsWithReferencedStructsThatHaveExternalId
                = getAllLookUpFieldsWithReferencedStructsThatHaveExternalId();

        return Stream.concat(allFieldsExceptIdAndAudit, allLookUpFieldsWithReferencedStructsThatHaveExternalId.stream())
                .collect(Collectors.toList());
    }

    @JsonIgnore
    public Stream<StructFieldPersisted> getFieldsExceptID() {
        // Without an ID field every sorted field is returned, which also keeps getIDField from
        // being reached with nothing to find.
        if (!isContainsID()) {
            return getSortedFields().stream();
        }

        StructFieldPersisted idField = getIDField();

        // Compares by reference against the single field getIDField returned, so only that exact
        // object is removed.
        return getSortedFields().stream()
                .filter(field -> field != idField);
    }
}
