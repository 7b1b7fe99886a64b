/*
 * Derives the SQL identifiers and comma-separated column and parameter lists used to build
 * database objects for one persisted struct type. Table, view and id names are built by adding a
 * fixed prefix or suffix to the struct name. Field lists are made by streaming the struct's sorted
 * fields through a filter, mapping each field to a quoted name, a function parameter name or a
 * "parameter type" pair, and joining with bare commas. Staging and projection strings are passed
 * straight through from the wrapped struct. The object holds no state of its own beyond the struct
 * it reads, so every call reflects the struct's current fields.
 */
package com.tellario.spark.model.datatype.persisted;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Wraps one StructTypePersisted and reads it on each call; nothing is cached, so changes to the
 * struct's fields show up in later results.
 */
public class StructTypePersistedConventionBasedNames {

    private final StructTypePersisted structTypePersisted;

    public StructTypePersistedConventionBasedNames(StructTypePersisted structTypePersisted) {
        this.structTypePersisted = structTypePersisted;
    }

    public String getStructDataTypeId() {
        return String.valueOf(this.structTypePersisted.getId());
    }

    public String getName() {
        return this.structTypePersisted.getName();
    }

    /**
     * For a struct named orders this yields orders_base; the revisions, revision id and snapshot
     * names below follow the same suffix pattern.
     */
    public String getVersionedBaseTableName() {
        return String.format("%s_base", this.structTypePersisted.getName());
    }

    public String getRevisionsTableName() {
        return String.format("%s_revisions", this.structTypePersisted.getName());
    }

    public String getRevisionsTableIDName() {
        return String.format("%s_revision_id", this.structTypePersisted.getName());
    }


    public String getExternalIDFieldName() {
        return this.structTypePersisted.getExternalIDField().getNameQuoted();
    }

    public String getSnapshotTableName() {
        return String.format("%s_snapshot", this.structTypePersisted.getName());
    }

    public String getExternalIDFieldFunctionParameterName() {
        // When no external id is needed the external id field is never read, and callers get an
        // empty string they can splice into a parameter list.
        if (!this.structTypePersisted.isExternalIdNeeded()) {
            return "";
        }
        return this.structTypePersisted.getExternalIDField().getNameAsPgFunctionParameter();
    }

    /**
     * Uses a prefix rather than a suffix, so a struct named orders gives current_version_orders.
     */
    public String getVersionedViewName() {
        return "current_version_" + this.structTypePersisted.getName();
    }

    public String getIDFieldName() {
        return this.structTypePersisted.getIDField().getNameQuoted();
    }

    public String getIDFieldFunctionParameterName() {
        return this.structTypePersisted.getIDField().getNameAsPgFunctionParameter();
    }

    /**
     * @return all non-audit field names with their Postgres types as parameter
     */
    public String getAllFieldParameterNamesWithPGTypes() {
        return getFieldNamesWithPGTypes(x -> !x.isAuditField());
    }

    /**
     * @return all field names with their Postgres type but excluding internal id and audit fields
     */
    public String getFieldParameterNamesWithPGTypesExcludingInternalID() {
        // Drops fields whose data type enum is ID as well as audit fields, but keeps the
        // EXTERNAL_ID field.
        Predicate<StructFieldPersisted> structFieldPersistedPredicate
                = structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum() != DataTypeEnum.ID
                && !structFieldPersisted.isAuditField();
        return getFieldNamesWithPGTypes(structFieldPersistedPredicate);
    }

    public String getFieldParameterNamesWithPGTypesExcludingExternalID() {
        // Only the EXTERNAL_ID type is removed here; audit fields pass this filter.
        Predicate<StructFieldPersisted> structFieldPersistedPredicate
                = structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum() != DataTypeEnum.EXTERNAL_ID;
        return getFieldNamesWithPGTypes(structFieldPersistedPredicate);
    }

    /**
     * Shared builder for the typed parameter lists: it keeps the fields that match the predicate
     * and are atomic or lookups, in sorted order, and renders each as its parameter name, a space
     * and its Postgres type.
     */
    private String getFieldNamesWithPGTypes(Predicate<StructFieldPersisted> structFieldPersistedPredicate) {
        // With assertions enabled, fails if any field is neither a lookup nor atomic; with them
        // off such fields are silently dropped by the second filter.
        assert this.structTypePersisted.getSortedFields().stream()
                .noneMatch(structFieldPersisted -> !structFieldPersisted.isLookUp() && !structFieldPersisted.isAtomic());

        Stream<String> fields = this.structTypePersisted.getSortedFields().stream()
                .filter(structFieldPersistedPredicate)
                .filter(structFieldPersisted -> structFieldPersisted.isAtomic() || structFieldPersisted.isLookUp())
                .map(structFieldPersisted -> {
                    // Atomic fields take their type from the atomic data type, which is why the
                    // cast is only done on this branch; lookup fields ask the field for the type
                    // of their lookup.
                    if (structFieldPersisted.isAtomic()) {
                        return MessageFormat
                                .format("{0} {1}",
                                        structFieldPersisted.getNameAsPgFunctionParameter(),
                                        ((AtomicDataTypePersisted) structFieldPersisted.getDataType()).getPgDataType());
                    } else if (structFieldPersisted.isLookUp()) {
                        return MessageFormat.format(
                                "{0} {1}",
                                structFieldPersisted.getNameAsPgFunctionParameter(), structFieldPersisted.getLookUpPgType());
                    } else {
                        throw new IllegalStateException("Not possible. Already filtered for isAtomic and isLookup");
                    }
                });
        // Two matching fields give "P1 T1,P2 T2" with no space after the comma; no matching field
        // gives an empty string.
        return fields.collect(Collectors.joining(","));
    }

    /**
     * Quoted field names excluding external id and audit fields
     *
     * @return quoted field names excluding external id and audit fields
     */
    public String getFieldNamesExcludingExternalID() {
        Predicate<StructFieldPersisted> structFieldPersistedPredicate
                = structFieldPersisted -> !structFieldPersisted.isExternalID() && !structFieldPersisted.isAuditField();
        return getFieldNames(structFieldPersistedPredicate);
    }

    public String getFieldNamesExcludingInternalID() {
        Predicate<StructFieldPersisted> structFieldPersistedPredicate
                = structFieldPersisted -> !structFieldPersisted.isInternalID() && !structFieldPersisted.isAuditField();
        return getFieldNames(structFieldPersistedPredicate);
    }

    /**
     * Field names included to return
     * - Fields which are of type ExternalIDType in the current StructTypePersisted object are excluded
     * - Fields which are of type IDType in the current StructTypePersisted object are excluded
     * - Audit fields are excluded
     * - All other fields are included
     *
     * @return all field names excluding the ID and EXTERNAL_ID field, followed by " ," when not empty
     */
    public String getFieldNamesExcludingIDs() {
        Predicate<StructFieldPersisted> structFieldPersistedPredicate
                = structFieldPersisted -> !structFieldPersisted.isAuditField() && !List
                .of(DataTypeEnum.EXTERNAL_ID, DataTypeEnum.ID)
                .contains(structFieldPersisted.getDataType().getDataTypeEnum());
        String fieldNamesExcludingIDs = getFieldNames(structFieldPersistedPredicate);
        // A trailing " ," is only appended when something was selected: names X and Y give "X,Y ,"
        // while an empty selection stays empty, so no dangling comma is produced.
        if (fieldNamesExcludingIDs.length() > 0) {
            return fieldNamesExcludingIDs + " ,";
        }
        return fieldNamesExcludingIDs;
    }

    /**
     * Joins the quoted names of the matching sorted fields with commas; an empty selection yields
     * an empty string.
     */
    private String getFieldNames(Predicate<StructFieldPersisted> structFieldPersistedPredicate) {
        return this.structTypePersisted.getSortedFields().stream().filter(structFieldPersistedPredicate)
                .map(StructFieldPersisted::getNameQuoted)
                .collect(Collectors.joining(","));
    }

    public String getFieldParameterNamesExcludingExternalID() {
        // Unlike the quoted-name variants, audit fields are kept here; only the EXTERNAL_ID type
        // is filtered out.
        return this.structTypePersisted.getSortedFields().stream()
                .filter(structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum() != DataTypeEnum.EXTERNAL_ID)
                .map(StructFieldPersisted::getNameAsPgFunctionParameter)
                .collect(Collectors.joining(","));
    }

    public String getAllFieldParameterNames() {
        return this.structTypePersisted.getSortedFields().stream()
                .filter(structFieldPersisted -> !structFieldPersisted.isAuditField())
                .map(StructFieldPersisted::getNameAsPgFunctionParameter)
                .collect(Collectors.joining(","));
    }

    public String getAllFieldParameterNamesExcludingID() {
        // Uses the internal id flag rather than the data type enum to exclude the id field.
        return this.structTypePersisted.getSortedFields().stream()
                .filter(structFieldPersisted -> !structFieldPersisted.isInternalID() && !structFieldPersisted.isAuditField())
                .map(StructFieldPersisted::getNameAsPgFunctionParameter)
                .collect(Collectors.joining(","));
    }

    public String getFieldParameterNamesExcludingIDs() {
        // Audit fields are kept in this list; only the two id data types are removed.
        List<String> fieldParameterNamesExcludingIDs = this.structTypePersisted.getSortedFields().stream()
                .filter(structFieldPersisted -> !List
                        .of(DataTypeEnum.EXTERNAL_ID, DataTypeEnum.ID)
                        .contains(structFieldPersisted.getDataType().getDataTypeEnum()))
                .map(StructFieldPersisted::getNameAsPgFunctionParameter)
                .collect(Collectors.toUnmodifiableList());
        // Same trailing " ," rule as getFieldNamesExcludingIDs: parameters A and B give "A,B ,"
        // and an empty list gives "".
        if (fieldParameterNamesExcludingIDs.size() > 0) {
            return String.join(",", fieldParameterNamesExcludingIDs) + " ,";
        }
        return "";
    }

    public String getFieldParameterNamesExcludingIDsWithoutComma() {
        // Only the ID data type is filtered out here, so an EXTERNAL_ID field and audit fields
        // remain in the list.
        return this.structTypePersisted.getSortedFields().stream()
                .filter(structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum() != DataTypeEnum.ID)
                .map(StructFieldPersisted::getNameAsPgFunctionParameter)
                .collect(Collectors.joining(","));
    }

    public String getStagingTableName() {
        return this.structTypePersisted.getStagingTableName();
    }

    public String getAddColumnsForStagingTable() {
        // The six positional flags and the null prefix are interpreted by the struct's projection
        // builder, which is not a five-argument call like the two below.
        return this.structTypePersisted.getAllFieldsPostgresSQLProjections(
                false,
                true,
                false,
                false,
                null,
                true);
    }

    public String getFieldNamesExcludingIDsWithVSTNPrefix() {
        // Projection list in which each column carries the vstn. table alias.
        return this.structTypePersisted.getAllFieldsPostgresSQLProjections(
                false,
                true,
                true,
                true,
                "vstn.");
    }

    public String getFieldNamesExcludingExternalIDWithVVNPrefix() {
        // Projection list in which each column carries the vvn. table alias.
        return this.structTypePersisted.getAllFieldsPostgresSQLProjections(
                false,
                false,
                false,
                true,
                "vvn.");
    }

    public String getAllLookupFieldRefTableLeftJoinsForImport() {
        return this.structTypePersisted.getAllLookupFieldRefTableLeftJoinsForImport();
    }

    public String getBulkOperationIdColumnName() {
        return this.structTypePersisted.getBulkOperationIdColumnName();
    }

    public String getStagingErrorTableName() {
        return this.structTypePersisted.getStagingErrorTableName();
    }

    public String getRecordIDColumnName() {
        return this.structTypePersisted.getRecordIdColumnName();
    }

    public String getAllFieldsPostgresSQLProjectionsWithFieldCastToDataTypeWithStagingTableAliasPrefixed() {
        return this.structTypePersisted.getAllFieldsPostgresSQLProjectionsWithFieldCastToDataTypeWithStagingTableAliasPrefixed();
    }
}
