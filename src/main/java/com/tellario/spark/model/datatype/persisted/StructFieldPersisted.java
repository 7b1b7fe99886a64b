package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.ValidationException;
import com.tellario.core.model.VersionedEntity;
import com.tellario.util.RandomString;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

/**
 * This class extends {#code VersionedEntity} as StructField changes should be versioned
 * {#code partOfStructId} should lead to a {#code StructType} when resolved. Stored as a {#code long} for now
 * How do you remove a name from use ?
 */
public class StructFieldPersisted extends VersionedEntity {

    public static final String FIELD_NAME_AS_FUNCTION_PARAMETER_PREFIX = "p_";

    // Reserved names of audit and system columns
    public static final Set<String> SYSTEM_NAMES = new HashSet<>(Arrays.asList("modified_by", "modifiedby", "createdby", "created_by", "created_on", "createdon",
            "modifiedon", "modified_on", "is_deleted", "isdeleted"));

    private String name;
    private DataTypePersisted dataType;
    private boolean isUnique;
    // part of "structType" code, as long, as we need struct type somehow
    private long partOfStructId;
    private String displayName;
    // todo we need to introduce struct field ids
    private String comment;

    private Long dataTypeId;

    private boolean isNullable;

    private boolean isPartOfCandidateKey;

    private Long htmlWebComponentId;

    private AtomicDataTypePersisted.DecimalTypePrecisionScale decimalTypePrecisionScale = new AtomicDataTypePersisted.DecimalTypePrecisionScale();

    public StructFieldPersisted() {

    }

    public StructFieldPersisted(Long id, String name, String fieldCode, boolean isNullable) {
        super(id, fieldCode);
        this.name = name;
        this.isNullable = isNullable;
    }

    public StructFieldPersisted(Long id, String name, DataTypePersisted dataType, boolean isNullable) {
        this(id, name, RandomString.getRandomCode(), isNullable);
        this.dataType = dataType;
    }

    public StructFieldPersisted(Long id, String fieldCode, String name, DataTypePersisted dataType, boolean isUnique, boolean isNullable, long partOfStructId, String displayName, String comment, Long htmlWebComponentId, boolean isPartOfCandidateKey) {
        this(id, name, fieldCode, isNullable);
        this.dataType = dataType;
        this.isUnique = isUnique;
        this.partOfStructId = partOfStructId;
        this.displayName = displayName;
        this.comment = comment;
        this.htmlWebComponentId = htmlWebComponentId;
        this.isPartOfCandidateKey = isPartOfCandidateKey;
    }

    public String getName() {
        return name;
    }

    //todo not sure what validation this needs
    @JsonIgnore
    public String getNameQuoted() {
        final String fieldName = getName();
        // Only names containing a space are double-quoted; names with other special characters or
        // uppercase letters are returned as they are.
        return fieldName.contains(" ") ? MessageFormat.format("\"{0}\"", fieldName) : fieldName;
    }

    // As not quoted in function definition
    @JsonIgnore
    public String getNameAsPgFunctionParameter() {
        // Spaces are removed and the p_ prefix is added, so "order date" becomes p_orderdate;
        // names that differ only by spaces map to the same parameter.
        final String fieldNameWithoutSpace = getName().replace(" ", "");
        return FIELD_NAME_AS_FUNCTION_PARAMETER_PREFIX + fieldNameWithoutSpace;
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public boolean isAuditField() {
        if (getDataType() == null) {
            return false;
        }
        return getDataType().getDataTypeEnum().isAuditField();
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public boolean isDeletedField() {
        if (getDataType() == null) {
            return false;
        }
        return getDataType().getDataTypeEnum().equals(DataTypeEnum.IS_DELETED);
    }

    @JsonIgnore
    public String getNameSanitizedForDb() {
        return getName().replace(" ", "");
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataTypePersisted getDataType() {
        if (dataType != null) {
            return dataType;
        }
        if (dataTypeId == null) {
            // This can be null when you are just constructing the lookup, but haven't provided
            // the structTypeID
            return null;
        }
        // Only atomic ids can be rebuilt from the enum alone; a non-atomic id without a set
        // dataType resolves to null here, so callers must handle null even when dataTypeId is set.
        if (DataTypeEnum.isAtomic(dataTypeId)) {
            final DataTypeEnum dataTypeEnum = DataTypeEnum.valueOf(Math.toIntExact(dataTypeId));
            try {
                // Each call builds a fresh instance, so two calls never return the same object and
                // changes to the result are not kept on this field.
                return dataTypeEnum.getBackingClazz().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    @JsonIgnore
    public StructLookUpTypePersisted getDataTypeAsLookUp() {
        assert isLookUp();
        return (StructLookUpTypePersisted) getDataType();
    }

    // When a look up references a table with ExternalID, we have to do a join to get in the external
    // id column and the coalesce predicate
    @JsonIgnore
    public boolean isLookUpReferencedTableContainsExternalID() {
        return isLookUp() && getReferencedStructType().isContainsExternalID();
    }

    //todo hacky, need a dataTypeHandler
    //todo this will choke on dataTypePersisted being null
    @JsonIgnore
    public String getPostgresSQLProjection(final boolean isTypeCastBooleanToText, final boolean isCastToFieldDataType, final boolean isMapFieldToDataType, final String prefixEachColumnWith, boolean isCoalesceLookup, boolean isCoalesceIsDeleted) {
        final String prefixEachColumnWithNotNull = Objects.toString(prefixEachColumnWith, "");
        final DataTypePersisted dataType = getDataType();
        // The boolean-to-text cast is checked first and wins over every other flag, including the
        // mutually exclusive pair below.
        if (isTypeCastBooleanToText && dataType.isAtomic() && dataType.getDataTypeEnum().isBoolean()) {
            return getStructFieldPersistedTypecastText(prefixEachColumnWithNotNull);
        }

        // They cannot both be true. The tree cuts are getting too messy
        if (isMapFieldToDataType && isCastToFieldDataType) {
            throw new IllegalStateException("Both isMapFieldToDataType and isCastToFieldDataType cannot be true");
        }

        if (isMapFieldToDataType) {
            return String.format("%s%s %s", prefixEachColumnWithNotNull, getName(), getPgDataType());
        }

        if (isCastToFieldDataType) {
            // The coalesce projection is only used when the referenced table has an external id,
            // because only then is there a joined alias to fall back on.
            if (isLookUpReferencedTableContainsExternalID() && isCoalesceLookup) {
                return getPostgresSQLProjectionForLookup(prefixEachColumnWithNotNull);
            }
            // null is_deleted values are projected as false
            if (getDataType().getDataTypeEnum() == DataTypeEnum.IS_DELETED && isCoalesceIsDeleted) {
                // The alias keeps the original column name in the output, since a coalesce
                // expression would otherwise get a generated column name.
                return String.format("coalesce(%s%s::%s, false) as %s", prefixEachColumnWithNotNull, getName(), getPgDataType(), getName());
            }
            return String.format("%s%s::%s", prefixEachColumnWithNotNull, getName(), getPgDataType());
        }

        return prefixEachColumnWithNotNull + getName();
    }

    //todo hacky, need a dataTypeHandler
    //todo this will choke on dataTypePersisted being null
    @JsonIgnore
    public String getPostgresSQLProjectionForLookup(String prefixEachColumnWith) {
        assert isLookUp();

        // app_models_app:app_models_app_category.app_models_app_category_external_id:int8:4,7,2
        final Map<String, String> substitutions = Map.of(
                "lookUpFieldName", getName(),
                "referencedTableAliasName", getReferencedTableAliasNameForStagingImport(),
                "referencedTableIDFieldName", getReferencedTableIDFieldName(),
                "prefixEachColumnWith", Objects.toString(prefixEachColumnWith, "")
        );
        final StringSubstitutor stringSubstitutor = new StringSubstitutor(substitutions);

        // The %s is filled by String.format before substitution, so the ${...} placeholders must
        // not contain a percent sign; a null lookup pg type would be rendered as the text "null".
        final String refFieldStagingImportProjectionTemplate = "coalesce(${prefixEachColumnWith}${lookUpFieldName}::%s, ${referencedTableAliasName}.${referencedTableIDFieldName}) as ${lookUpFieldName}";

        final String refFieldStagingImportProjection = stringSubstitutor.replace(String.format(refFieldStagingImportProjectionTemplate, getLookUpPgType()));
        return refFieldStagingImportProjection;
    }


    @JsonIgnore
    public String getReferencedTableIDFieldName() {
        return getReferencedStructType().getIDField().getName();
    }

    @JsonIgnore
    public String getReferencedTableAliasNameForStagingImport() {
        // Better to use id arent the names can overlap if they are part of two different parent tables
        // But ids are negative for staging
        return getName() + "_" + getReferencedStructType().getName();
    }

    @JsonIgnore
    public String getStructFieldPersistedTypecastText(final String prefixEachColumnWith) {
        final String pgDataTypeText = new AtomicDataTypePersisted.StringTypePersisted().getPgDataType();
        final String prefix = Objects.toString(prefixEachColumnWith, "");
        return String.format("%s%s::%s", prefix, getName(), pgDataTypeText);
    }


    /**
     * Note this will give a new id to look up field created. This should be OK as there are two processes
     * - one to create the CSV file, which need ids from the lookup data, which can be modified and then cloned
     * - one to import data, which needs to clone it again based on RSCT CLONED negative ids
     * <p>
     * LEFT JOIN {refTableName} {referencedTableAliasName} ON {referencedTableAliasName}.{refTableExternalIdFieldName} = {externalIdFieldName}
     */
    @JsonIgnore
    public String getLeftJoinForLookUp() {

        // The negated id marks the clone as a staging field, and because the clone carries the
        // cloned-lookup comment, its staging column name gets the referenced external id field
        // name appended, which is the column the join compares against.
        final StructFieldPersisted cloneLookUpWithNewID = cloneLookUpWithNewID(getId() * -1);

        final Map<String, String> substitutions = Map.of(
                "refTableName", getReferencedStructType().getApplicationViewName(),
                "referencedTableAliasName", getReferencedTableAliasNameForStagingImport(),
                "refTableExternalIdFieldName", getReferencedStructType().getExternalIDField().getName(),
                "externalIdFieldName", cloneLookUpWithNewID.getColumnNameForStaging()
        );

        final String leftJoinTemplate = "LEFT JOIN ${refTableName} ${referencedTableAliasName} ON ${referencedTableAliasName}.${refTableExternalIdFieldName} = ${externalIdFieldName}\n";
        final StringSubstitutor stringSubstitutor = new StringSubstitutor(substitutions);

        final String leftJoin = stringSubstitutor.replace(leftJoinTemplate);

        return leftJoin;
    }

    private StructTypePersisted getReferencedStructType() {
        assert isLookUp();
        return getDataTypeAsLookUp().getReferencedStructType();
    }

    public void setDataType(DataTypePersisted dataType) {
        this.dataType = dataType;
    }

    public boolean isNullable() {
        return isNullable;
    }

    public void setNullable(boolean nullable) {
        isNullable = nullable;
    }

    @JsonIgnore
    public void setAtomic(boolean atomic) {
        // Atomicity is derived from the dataType or dataTypeId, so this setter always throws,
        // which stops Jackson from writing the read-side "atomic" property back.
        throw new IllegalStateException("Atomic datatypes are inferred based on Enum or class. They cannot be set explicitly.");
    }

    @JsonProperty
    public Boolean isAtomic() {
        if (getDataType() != null && getDataType().isAtomic()) {
            return true;
        }
        if (getDataType() != null && !getDataType().isAtomic()) {
            return false;
        }
        // Because this method may be called with the intent of setting a new id
        if (dataTypeId == null) {
            return null;
        }
        return DataTypeEnum.isAtomic(dataTypeId);
    }

    @JsonIgnore
    public Boolean isLookUp() {
        if (getDataType() != null && getDataType().getDataTypeEnum().isLookUp()) {
            return true;
        }
        if (getDataType() != null && !getDataType().getDataTypeEnum().isLookUp()) {
            return false;
        }
        // Because this method may be called with the intent of setting a new id, which
        // should be possible
        return null;
    }

    /**
     * Used for getting the dataTypeId for a non atomic field
     */
    public Long getDataTypeId() {
        // Returns an id only for a resolved non-atomic field; for atomic fields use
        // getAtomicDataTypeId.
        final Boolean isAtomic = isAtomic();
        if (isAtomic == null) { // cant be resolved, return null
            return null;
        }

        if (isAtomic) {
            return null;
        }

        // can we have the datatype
        if (getDataType() != null) {
            return getDataType().getId();
        }

        // cannot determine dataType.id, but id exists as was set explicitly
        return dataTypeId;
    }

    /**
     * Used for setting the dataTypeId for a non-atomic field
     */
    public void setDataTypeId(Long dataTypeId) {
        // Null and 0 are ignored, so deserializing an empty id leaves the field unchanged.
        if (dataTypeId == null) {
            return;
        }

        if (dataTypeId == 0) {
            return;
        }

        // Setting the id that the current dataType already has is allowed as a no-op, so a
        // round-tripped object deserializes without error.
        if (getDataType() != null && getDataType().getId().equals(dataTypeId)) {
            return;
        }

        if (getDataType() != null) {
            throw new IllegalStateException("Cannot use the setter when dataType is not null");
        }

        // Atomic and non-atomic ids go through separate setters, so a bad id fails here instead of
        // being stored as the wrong kind.
        if (DataTypeEnum.isAtomic(dataTypeId)) {
            throw new IllegalStateException("Cannot use the setter when dataType is atomic. Use setAtomicDataTypeId instead");
        }

        this.dataTypeId = dataTypeId;
    }

    /**
     * Used for getting the dataTypeId for an atomic field
     */
    public Long getAtomicDataTypeId() {
        final Boolean isAtomic = isAtomic();
        if (isAtomic == null) { // cant be resolved, return null
            return null;
        }

        if (!isAtomic) {
            return null;
        }

        // can we have the datatype
        if (getDataType() != null) {
            return getDataType().getId();
        }

        // cannot determine dataType.id, but id exists as was set explicitly
        return dataTypeId;
    }

    /**
     * Used for setting the dataTypeId for an atomic field
     */
    public void setAtomicDataTypeId(Long atomicDataTypeId) {
        if (atomicDataTypeId == null) {
            return;
        }

        if (atomicDataTypeId == 0) {
            return;
        }

        if (getDataType() != null && getDataType().getId().equals(atomicDataTypeId)) {
            return;
        }

        if (getDataType() != null) {
            throw new IllegalStateException("Cannot use the setter when dataType is not null");
        }

        // This rejects non-atomic ids, even though the message text describes the atomic case.
        if (!DataTypeEnum.isAtomic(atomicDataTypeId)) {
            throw new IllegalStateException("Cannot use the setter when dataType is atomic. Use setAtomicDataTypeId instead");
        }

        this.dataTypeId = atomicDataTypeId;
    }

    public boolean isPartOfCandidateKey() {
        return isPartOfCandidateKey;
    }

    public void setPartOfCandidateKey(boolean partOfCandidateKey) {
        isPartOfCandidateKey = partOfCandidateKey;
    }

    public long getPartOfStructId() {
        return partOfStructId;
    }

    public void setPartOfStructId(long partOfStructId) {
        this.partOfStructId = partOfStructId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }


    public Long getHtmlWebComponentId() {
        return htmlWebComponentId;
    }

    public void setHtmlWebComponentId(Long htmlWebComponentId) {
        this.htmlWebComponentId = htmlWebComponentId;
    }

    public StructFieldPersisted cloneWithUpdatedDataType(DataTypePersisted updatedDataType) {
        // The new type must be the same class as the current one or a subclass of it; id, entity
        // code and all flags are copied unchanged.
        if (!getDataType().getClass().isAssignableFrom(updatedDataType.getClass())) {
            throw new IllegalStateException(String.format("%s is not assignable from %s", updatedDataType.getClass().getName(), getDataType().getName()));
        }
        return new StructFieldPersisted(getId(), getEntityCode(), getName(), updatedDataType, isUnique(), isNullable(), getPartOfStructId(), getDisplayName(), getComment(), getHtmlWebComponentId(), isPartOfCandidateKey());
    }

    @JsonIgnore
    public AtomicDataTypePersisted.DecimalTypePrecisionScale getDecimalTypePrecisionScale() {
        return decimalTypePrecisionScale;
    }

    @JsonIgnore
    public void setDecimalTypePrecisionScale(AtomicDataTypePersisted.DecimalTypePrecisionScale decimalTypePrecisionScale) {
        this.decimalTypePrecisionScale = decimalTypePrecisionScale;
    }

    @JsonIgnore
    public String getPgDataType() {
        final DataTypePersisted dataType = getDataType();
        final String pgDataType;
        if (dataType.isAtomic()) {
            pgDataType = ((AtomicDataTypePersisted) dataType).getPgDataType();
        } else if (isLookUp()) {
            pgDataType = getLookUpPgType();
        } else {

            String message = String.format("%s likely not a atomic or a lookup and a pgdatatype cannot be computed", dataType.getName());
            throw new ValidationException(message);
        }
        return pgDataType;
    }

    // For look up ids
    @JsonIgnore
    public String getLookUpPgType() {
        AtomicDataTypePersisted referencedIDDataType = getLookUpDataType();
        if (referencedIDDataType == null) {
            return null;
        }
        return referencedIDDataType.getPgDataType();
    }

    @JsonIgnore
    public AtomicDataTypePersisted getLookUpDataType() {
        if (!isLookUp()) {
            return null;
        }

        StructLookUpTypePersisted lookUpTypePersisted = (StructLookUpTypePersisted) getDataType();
        StructFieldPersisted referencedIDField = lookUpTypePersisted.getReferencedStructType().getIDField();
        // A lookup's referenced id field is expected to be atomic, and the cast below fails if it
        // is not.
        assert referencedIDField.isAtomic();
        return (AtomicDataTypePersisted) referencedIDField.getDataType();
    }

    @JsonIgnore
    public boolean isInternalID() {
        return getDataType().getDataTypeEnum() == DataTypeEnum.ID;
    }

    @JsonIgnore
    public boolean isExternalID() {
        return getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID;
    }

    /**
     * Returns the column name that is used for staging tables.
     * We introduce cloned lookups for staging import, which implies that the names are different
     * than the normal. This has to be used for two reasons
     * - To create the csv export, so that the user will provide the new naming
     * - To create the import sql.
     * <p>
     * Say catalog_id is age look-up in app model.
     * For staging, I create catalog_id as int8 and populate it with the internal ID (n)
     * I also create catalog_id_catalog_external_id, where int8 is null, but varchar holds the supplied external id
     * that was in the staging import file. Once import is done, I look up the internal ID for this external id of catalog
     * - (y) and coalesce(catalog_id, y)
     */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getColumnNameForStaging() {
        if (isClonedLookup()) {
            final StructLookUpTypePersisted lookupDataType = getDataTypeAsLookUp();
            // For example, a cloned lookup named catalog_id that references a type whose external
            // id field is catalog_external_id gets the name catalog_id_catalog_external_id; an
            // uncloned field keeps its own name.
            return String.format("%s_%s", getName(), lookupDataType.getReferencedStructType().getExternalIdFieldName());
        }
        return getName();
    }

    @JsonIgnore
    public String getCSVImportHelpText() {
        StringBuilder helpText = new StringBuilder();
        // Internal ids and is_deleted columns are optional in the CSV, because an empty id means
        // insert and a missing is_deleted is coalesced to false.
        helpText.append(((isNullable() || isInternalID() || getDataType().getDataTypeEnum() == DataTypeEnum.IS_DELETED) ? "Optional." : "Required."));
        helpText.append("Expected Type: ");
        final String dataTypeName = getDataTypeName();
        helpText.append(dataTypeName);
        helpText.append(".");

        // A cloned lookup takes an external identifier instead, so it is excluded here and handled
        // below.
        if (isLookUp()!= null && isLookUp() && !isClonedLookup()) {
            helpText.append("Lookup internal identifier.");
        }

        if (isInternalID()) {
            helpText.append("Leave this blank for inserts or remove the column if all rows are to be inserted. Provide a valid number for updates");
        }

        if (isClonedLookup()) {
            helpText.append("Lookup external identifier.");
        }

        return helpText.toString();
    }

    private String getDataTypeName() {
        // The order matters: is_deleted and id types are checked before the generic atomic branch
        // so that they show the type the user types in, not their enum name.
        if (getDataType().getDataTypeEnum() == DataTypeEnum.EXTERNAL_ID) {
            // In the future, if the is support for numeric ext ids, this should be typed accordingly
            return DataTypeEnum.STRING.name();
        }

        if (getDataType().getDataTypeEnum() == DataTypeEnum.IS_DELETED) {
            return DataTypeEnum.BOOLEAN.name();
        }

        if (getDataType().getDataTypeEnum().isID()) {
            return DataTypeEnum.LONG.name();
        }

        if (getDataType().isAtomic()) {
            return getDataType().getDataTypeEnum().name();
        }

        if (isLookUp() != null && isLookUp()) {
            return getLookUpDataType().getDataTypeEnum().name();
        }

        return "Not supported.";
    }

    public static final String CLONED_LOOKUP_FIELD_COMMENT = "CLONED_LOOKUP_FIELD_COMMENT";
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public boolean isClonedLookup()
    {
        // Cloned lookups are marked only by this sentinel comment, so setting a field's comment to
        // this value also makes it count as cloned.
        return CLONED_LOOKUP_FIELD_COMMENT.equals(getComment());
    }

    // intended for staging import
    public StructFieldPersisted cloneLookUpWithNewID(long newID) {
        assert isLookUp();
        // The entity code is kept while the id is replaced, so the clone and the original share an
        // entity code.
        return new StructFieldPersisted(newID, getEntityCode(), getName(), getDataType(),
                isUnique(), isNullable(), getPartOfStructId(), getDisplayName(),
                CLONED_LOOKUP_FIELD_COMMENT, getHtmlWebComponentId(), isPartOfCandidateKey());
    }

}
