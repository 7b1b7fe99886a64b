/*
 * Builds Liquibase changes for a new struct type and for the objects around it: views, a partial
 * index, DML functions and staging tables. Each diff class wraps one StructTypePersisted, reports
 * an apply order from DataTypePersistedDiffPriorities, and maps the struct's kind flags (versioned
 * bi-temporal, bi-temporal, complete or incremental snapshot, transactional or none) to a stream
 * of changes. The timeline and snapshot branches fill named SQL templates from the query store.
 * Plain structs instead get a CreateTableChange built from their fields. The shared context
 * reached through DataTypePersistedDiffLog must be set before toLiquibaseChange is called, because
 * most branches read the schema name and query store from it.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.core.model.ValidationException;
import com.tellario.core.model.sql.BaseSQLQueryStore;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.AtomicDataTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypeEnum;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructLookUpTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.change.DropViewIfExistsChange;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiffLog;
import com.tellario.util.RandomString;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.change.AddColumnConfig;
import liquibase.change.Change;
import liquibase.change.ColumnConfig;
import liquibase.change.ConstraintsConfig;
import liquibase.change.core.AddColumnChange;
import liquibase.change.core.CreateTableChange;
import liquibase.change.core.RawSQLChange;
import liquibase.change.custom.CustomChangeWrapper;
import liquibase.exception.CustomChangeException;
import lombok.AllArgsConstructor;
import lombok.RequiredArgsConstructor;

@AllArgsConstructor
public class StructDataTypeCreateNewDiff extends DataTypePersistedDiff {

    /**
     * The struct being created; every branch of toLiquibaseChange reads its kind flags or its
     * sorted fields.
     */
    private final StructTypePersisted newStructDataType;

    @Override
    public int getApplyOrder() {
        return DataTypePersistedDiffPriorities.CREATE_NEW_STRUCT_TYPE;
    }

    /**
     * Checks the flags in a fixed order, so a struct with several flags takes the first match:
     * versioned bi-temporal, then bi-temporal, then snapshot, then a plain table when versioning
     * and both timelines are off. Any other combination throws a ValidationException. The table
     * name is set before the candidate-key check so that the error message can name the table.
     */
    @Override
    public Stream<Change> toLiquibaseChange() {
        CreateTableChange createTableChange = new CreateTableChange();
        createTableChange.setTableName(newStructDataType.getName());

        // Transactional and incremental-snapshot structs need at least one field marked as part of
        // a candidate key. The check runs before any branch is chosen, so it applies even when a
        // template branch would follow. For example, an incremental snapshot whose sorted fields
        // all return false from isPartOfCandidateKey throws here.
        if ((newStructDataType.isTransactional() && !areCandidateKeysSelectedForTransactionalTables(createTableChange)) ||
                (newStructDataType.isIncrementalSnapshot() && !areCandidateKeysSelectedForTransactionalTables(createTableChange))) {
            throw new ValidationException(String.format("No Candidate Keys found for %s, there should at least be one Candidate Key on a Transactional table", createTableChange.getTableName()));
        }

        // In the template branches the whole DDL comes from the query store, with placeholders
        // filled from the struct's convention-based names; the field list is not read by this
        // method.
        if(newStructDataType.isVersionedBiTemporal()) {
            String sqlQueryToExecute = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties()
                    .getQueryStore()
                    .getQueryWithBeanPropertiesReplaced("VersionedTimelineTableCreation", newStructDataType.getStructTypePersistedConventionBasedNames());
            return Stream.of(new RawSQLChange(sqlQueryToExecute));
        } else if(newStructDataType.isBiTemporal()) {
            String sqlQueryToExecute = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties()
                    .getQueryStore()
                    .getQueryWithBeanPropertiesReplaced("TimelineTableCreation", newStructDataType.getStructTypePersistedConventionBasedNames());
            return Stream.of(new RawSQLChange(sqlQueryToExecute));
        } else if(newStructDataType.isCompleteSnapshot() || newStructDataType.isIncrementalSnapshot()) {
            String sqlQueryToExecute = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties()
                    .getQueryStore()
                    .getQueryWithBeanPropertiesReplaced("ObjectSnapshotTableCreation", newStructDataType.getStructTypePersistedConventionBasedNames());
            return Stream.of(new RawSQLChange(sqlQueryToExecute));
        } else if (!newStructDataType.isVersioningEnabled() && !newStructDataType.isValidTimelineEnabled() && !newStructDataType.isTransactionTimelineEnabled()) {
            // The ID column is added first, so it leads the column list of the created table.
            addIDColumn(createTableChange);
            // IS_DELETED defaults to false. The creator and modifier columns default to the SQL
            // call get_current_user_id(), which the database evaluates on insert.
            addAuditOrDeleteColumns(createTableChange, DataTypeEnum.IS_DELETED, "false");
            addAuditOrDeleteColumns(createTableChange, DataTypeEnum.CREATED_BY, "get_current_user_id()");
            addAuditOrDeleteColumns(createTableChange, DataTypeEnum.MODIFIED_BY, "get_current_user_id()");
            // Transactional structs that reach this branch get no CREATED_ON or MODIFIED_ON
            // columns; all other structs here get both, defaulting to now().
            if(!newStructDataType.isVersionedBiTemporal() && !newStructDataType.isTransactional() && !newStructDataType.isCompleteSnapshot() && !newStructDataType.isIncrementalSnapshot()) {
                addAuditOrDeleteColumns(createTableChange, DataTypeEnum.CREATED_ON, "now()");
                addAuditOrDeleteColumns(createTableChange, DataTypeEnum.MODIFIED_ON, "now()");
            }
            return Stream.of(createTableChange);
        } else {
            throw new ValidationException("Only versioned bi-temporal supported at this time");
        }
    }

    /**
     * True when any of the struct's sorted fields is part of a candidate key; the result depends
     * only on the struct's fields.
     */
    private boolean areCandidateKeysSelectedForTransactionalTables(CreateTableChange createTableChange) {
        return newStructDataType.getSortedFields().stream()
                .anyMatch(StructFieldPersisted::isPartOfCandidateKey);
    }

    /**
     * Adds at most one column: the first sorted field whose data type enum equals value. A second
     * field of the same type is ignored, and if there is no such field nothing is added. The
     * field's type is cast to AtomicDataTypePersisted to get its PG type, so a non-atomic type
     * throws ClassCastException. A null defaultValue leaves the column without a default.
     */
    private void addAuditOrDeleteColumns(CreateTableChange createTableChange, DataTypeEnum value, String defaultValue) {
        newStructDataType.getSortedFields().stream()
                .filter(structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum().equals(value))
                .findFirst()
                .ifPresent(structFieldPersisted -> {
                    ColumnConfig fieldColumn = new ColumnConfig();
                    fieldColumn.setName(structFieldPersisted.getNameQuoted());
                    // NOT NULL is set only for non-nullable fields; for nullable fields no
                    // constraints object exists yet at this point.
                    if (!structFieldPersisted.isNullable()) {
                        fieldColumn.setConstraints(new ConstraintsConfig().setNullable(false));
                    }
                    // Reuses the NOT NULL constraints object when one exists, so unique is added
                    // to it instead of replacing it. A non-nullable unique field therefore ends
                    // with both nullable false and unique true.
                    if (structFieldPersisted.isUnique()) {
                        fieldColumn.setConstraints((fieldColumn.getConstraints() != null ? fieldColumn.getConstraints() : new ConstraintsConfig()).setUnique(true));
                    }
                    DataTypePersisted fieldDataType = structFieldPersisted.getDataType();
                    fieldColumn.setType(((AtomicDataTypePersisted)fieldDataType).getPgDataType());
                    if(defaultValue != null) {
                        fieldColumn.setDefaultValue(defaultValue);
                    }
                    createTableChange.addColumn(fieldColumn);
                });
    }

    /**
     * Adds the first field whose data type enum reports isID as an auto-increment primary key. If
     * the struct has no such field, the table gets no ID column.
     */
    private void addIDColumn(CreateTableChange createTableChange) {
        newStructDataType.getSortedFields().stream()
                .filter(structFieldPersisted -> structFieldPersisted.getDataType().getDataTypeEnum().isID())
                .findFirst()
                .ifPresent(structFieldPersisted -> {
                    ColumnConfig fieldColumn = new ColumnConfig();
                    fieldColumn.setName(structFieldPersisted.getNameQuoted());
                    DataTypePersisted fieldDataType = structFieldPersisted.getDataType();
                    // The assert is checked only when assertions are enabled. Without them, a
                    // field of the wrong type fails with ClassCastException on the next line.
                    assert fieldDataType instanceof AtomicDataTypePersisted.IDTypePersisted;
                    fieldColumn.setType(((AtomicDataTypePersisted.IDTypePersisted)fieldDataType).getIDAutoIncrementPgDataType());
                    fieldColumn.setConstraints(new ConstraintsConfig().setPrimaryKey(true));
                    createTableChange.addColumn(fieldColumn);
                });
    }

    /**
     * Fills the given ColumnConfig in place so that a lookup column matches the type of the
     * referenced struct's ID field and references it. Any constraints the config already had are
     * replaced.
     */
    public static void addForeignKeyConstraintToColumnConfig(StructFieldPersisted newField, ColumnConfig fieldColumn, StructLookUpTypePersisted fieldDataType) {
        StructTypePersisted referencedStructType = fieldDataType.getReferencedStructType();
        StructFieldPersisted referencedIDField = referencedStructType.getIDField();
        assert referencedIDField.isAtomic();
        fieldColumn.setType(((AtomicDataTypePersisted) referencedIDField.getDataType()).getPgDataType());
        // Nullability follows the lookup field. The foreign key name joins the referenced ID
        // field's database-safe name, "_foreign_key_" and a code from RandomString, so the name
        // can differ between calls.
        ConstraintsConfig constraints = new ConstraintsConfig().setNullable(newField.isNullable())
                .setForeignKeyName(referencedIDField.getNameSanitizedForDb() + "_foreign_key_" + RandomString.getRandomCode());

        constraints.setReferencedColumnNames(referencedStructType.getIDField().getNameQuoted());
        // The target table depends on the referenced struct's kind. Timeline kinds point at the
        // versioned base table, snapshots at the snapshot table, and others at the table named
        // after the struct, which is the name toLiquibaseChange gives a plain table.
        String referencedTableName;
        if(referencedStructType.isVersionedBiTemporal() || referencedStructType.isBiTemporal()) {
            referencedTableName = referencedStructType.getStructTypePersistedConventionBasedNames().getVersionedBaseTableName();
        } else if(referencedStructType.isCompleteSnapshot() || referencedStructType.isIncrementalSnapshot()) {
            referencedTableName = referencedStructType.getStructTypePersistedConventionBasedNames().getSnapshotTableName();
        } else {
            referencedTableName = referencedStructType.getName();
        }
        constraints.setReferencedTableName(referencedTableName);
        fieldColumn.setConstraints(constraints);
    }


    /**
     * Drops the current view of a versioned, bi-temporal or snapshot struct.
     */
    @RequiredArgsConstructor
    public static class StructDataTypeRemoveVersionedViewDiff extends DataTypePersistedDiff {

        /**
         * The struct whose view is dropped; it may be the new or the old definition.
         */
        private final StructTypePersisted newOrOldStructDataType;

        @Override
        public int getApplyOrder() {
            return DataTypePersistedDiffPriorities.REMOVE_ALWAYS_STRUCT_VERSIONED_VIEWS;
        }

        /**
         * Returns an empty stream unless one of the four timeline or snapshot flags is set.
         * Otherwise it returns one drop-if-exists change for the view named by
         * getApplicationViewName.
         */
        @Override
        public Stream<Change> toLiquibaseChange() {
            if(!newOrOldStructDataType.isVersionedBiTemporal() && !newOrOldStructDataType.isBiTemporal() && !newOrOldStructDataType.isCompleteSnapshot() && !newOrOldStructDataType.isIncrementalSnapshot()) return Stream.of();
            return Stream.of(getDropViewIfExistsChange(newOrOldStructDataType.getApplicationViewName()));
        }

        /**
         * Wraps DropViewIfExistsChange as a Liquibase custom change, passing the schema of the
         * application group instance being upgraded and the view name as parameters. The class
         * loader is set before the class name so that Liquibase loads the class through it. A
         * CustomChangeException is rethrown unchecked.
         */
        private static CustomChangeWrapper getDropViewIfExistsChange(String viewToBeDropped) {
            CustomChangeWrapper customChangeWrapper = new CustomChangeWrapper();
            try {
                customChangeWrapper.setClassLoader(DropViewIfExistsChange.class.getClassLoader());
                customChangeWrapper.setClass(DropViewIfExistsChange.class.getName());
            } catch (CustomChangeException e) {
                throw new RuntimeException(e);
            }
            String agiSchemaName = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName();
            customChangeWrapper.setParam("schemaName", agiSchemaName);
            customChangeWrapper.setParam("viewName", viewToBeDropped);
            return customChangeWrapper;
        }
    }

    @RequiredArgsConstructor
    public static class StructDataTypeCreateOrReplaceVersionedViewDiff extends DataTypePersistedDiff {

        private final StructTypePersisted newStructDataType;

        @Override
        public int getApplyOrder() {
            return DataTypePersistedDiffPriorities.RUN_ALWAYS_VIEWS;
        }

        /**
         * Recreates the view from a template for each timeline or snapshot kind, checked in the
         * same order as table creation. A struct with none of these flags yields an empty stream.
         */
        @Override
        public Stream<Change> toLiquibaseChange() {
            if(newStructDataType.isVersionedBiTemporal()) {
                String sqlQueryToExecute = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties()
                        .getQueryStore()
                        .getQueryWithBeanPropertiesReplaced("VersionedTimelineViewCreation", newStructDataType.getStructTypePersistedConventionBasedNames());
                return Stream.of(new RawSQLChange(sqlQueryToExecute));
            } else if(newStructDataType.isBiTemporal()) {
                String sqlQueryToExecute = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties()
                        .getQueryStore()
                        .getQueryWithBeanPropertiesReplaced("TimelineViewCreation", newStructDataType.getStructTypePersistedConventionBasedNames());
                return Stream.of(new RawSQLChange(sqlQueryToExecute));
            } else if(newStructDataType.isCompleteSnapshot() || newStructDataType.isIncrementalSnapshot()) {
                String sqlQueryToExecute = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties()
                        .getQueryStore()
                        .getQueryWithBeanPropertiesReplaced("SnapshotViewCreation", newStructDataType.getStructTypePersistedConventionBasedNames());
                return Stream.of(new RawSQLChange(sqlQueryToExecute));
            } else {
                return Stream.of();
            }
        }
    }

    @RequiredArgsConstructor
    public static class StructDataTypeAddExternalIdIsDeletedPartialIndexDiff extends DataTypePersistedDiff {
        private final StructTypePersisted newStructDataType;

        @Override
        public int getApplyOrder() {
            return DataTypePersistedDiffPriorities.IS_DELETED_EXTERNAL_ID_PARTIAL_INDEX;
        }

        /**
         * The index is added only for structs with none of the timeline or snapshot flags. The
         * template is filled twice: first with the struct's convention-based names, then with the
         * schema being upgraded and the data-type web schema.
         */
        @Override
        public Stream<Change> toLiquibaseChange() {
            if(newStructDataType.isVersionedBiTemporal() || newStructDataType.isBiTemporal() || newStructDataType.isCompleteSnapshot() || newStructDataType.isIncrementalSnapshot()) return Stream.of();
            DataTypePersistedDiffLog.DbChangeSetGeneratorContextProperties dbSetGeneratorContextProperties = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties();
            BaseSQLQueryStore queryStore = dbSetGeneratorContextProperties.getQueryStore();
            String sqlQueryToExecute = queryStore.getQueryWithBeanPropertiesReplaced("CreatePartialIndexOnExternalIdAndIsDeleted", newStructDataType.getStructTypePersistedConventionBasedNames());
            DataTypePersistedDiffLog.DiffSqlVariablesFromContext diffSqlVariablesFromContext = new DataTypePersistedDiffLog.DiffSqlVariablesFromContext(dbSetGeneratorContextProperties.getApplicationGroupInstanceToBeUpgraded().getSchemaName(), dbSetGeneratorContextProperties.getDataTypeWebSchemaName());
            String queryStringWithBeanPropertiesReplaced = queryStore.getQueryStringWithBeanPropertiesReplaced(sqlQueryToExecute, diffSqlVariablesFromContext);
            final RawSQLChange rawSQLChange = new RawSQLChange(queryStringWithBeanPropertiesReplaced);
            // Statement splitting is off, so the filled template runs as one statement and
            // semicolons inside it do not break it apart.
            rawSQLChange.setSplitStatements(false);
            return Stream.of(rawSQLChange);
        }
    }

    @RequiredArgsConstructor
    public static class StructDataTypeCreateOrReplaceDMLFunctionsDiff extends DataTypePersistedDiff {
        private final StructTypePersisted newStructDataType;

        @Override
        public int getApplyOrder() {
            return DataTypePersistedDiffPriorities.RUN_ALWAYS_DML;
        }

        @Override
        public Stream<Change> toLiquibaseChange() {
            // Only timeline kinds get DML functions. A versioned bi-temporal struct yields two
            // changes, the DML update and then the revision table migrations; a bi-temporal struct
            // yields one.
            if(!newStructDataType.isVersionedBiTemporal() && !newStructDataType.isBiTemporal()) return Stream.of();
            Stream<String> queryNames = newStructDataType.isVersionedBiTemporal() ? Stream.of("VersionedTimelineDMLUpdate", "RevisionTableMigrations") : Stream.of("TimelineDMLUpdate");
            // The stream is lazy, so the context is read for each query key when the stream is
            // consumed, not when toLiquibaseChange returns; the context must still be set at that
            // time.
            return queryNames.map(queryKey -> {
                DataTypePersistedDiffLog.DbChangeSetGeneratorContextProperties dbSetGeneratorContextProperties = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties();
                BaseSQLQueryStore queryStore = dbSetGeneratorContextProperties.getQueryStore();
                String sqlQueryToExecute = queryStore.getQueryWithBeanPropertiesReplaced(queryKey, newStructDataType.getStructTypePersistedConventionBasedNames());
                DataTypePersistedDiffLog.DiffSqlVariablesFromContext diffSqlVariablesFromContext = new DataTypePersistedDiffLog.DiffSqlVariablesFromContext(dbSetGeneratorContextProperties.getApplicationGroupInstanceToBeUpgraded().getSchemaName(), dbSetGeneratorContextProperties.getDataTypeWebSchemaName());
                String queryStringWithBeanPropertiesReplaced = queryStore.getQueryStringWithBeanPropertiesReplaced(sqlQueryToExecute, diffSqlVariablesFromContext);
                final RawSQLChange rawSQLChange = new RawSQLChange(queryStringWithBeanPropertiesReplaced);
                rawSQLChange.setSplitStatements(false);
                return rawSQLChange;
            });
        }
    }

    /**
     * Rebuilds the staging table for importing a struct. A custom change creates the staging and
     * staging-error tables, and then one column change is added for each importable field.
     */
    public static class StructDataTypeDropAndCreateStagingTablesDiff extends DataTypePersistedDiff {

        private final StructTypePersisted newStructDataType;

        /**
         * Supplies the instance code that snapshot external ids embed.
         */
        private final ApplicationGroupInstance applicationGroupInstance;

        public StructDataTypeDropAndCreateStagingTablesDiff(StructTypePersisted newStructDataType, ApplicationGroupInstance applicationGroupInstance) {
            this.newStructDataType = newStructDataType;
            this.applicationGroupInstance = applicationGroupInstance;
        }

        @Override
        public int getApplyOrder() {
            return DataTypePersistedDiffPriorities.RUN_ALWAYS_STG_DDL;
        }

        @Override
        public Stream<Change> toLiquibaseChange() {
            // The table-creation change comes first in the stream, so the column changes that
            // follow act on a table that already exists.
            return Stream.concat(Stream.of(getAddApplicationStructStagingTableChange()), addAllColumnsToStagingTable());
        }

        /**
         * Parameters name the schema being upgraded, the struct's application view, the staging
         * and error tables, the bulk operation id column and the data-type web schema. As with the
         * view drop, the class loader is set before the class name.
         */
        private CustomChangeWrapper getAddApplicationStructStagingTableChange() {
            try {
                DataTypePersistedDiffLog.DbChangeSetGeneratorContextProperties dbSetGeneratorContextProperties = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties();
                CustomChangeWrapper customChangeWrapper = new CustomChangeWrapper();
                Class<CreateStagingTableForStructInApplication> createStagingTableForStructInApplicationClass = CreateStagingTableForStructInApplication.class;
                customChangeWrapper.setClassLoader(createStagingTableForStructInApplicationClass.getClassLoader());
                customChangeWrapper.setClass(createStagingTableForStructInApplicationClass.getName());
                String agiSchemaName = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName();
                customChangeWrapper.setParam("schemaName", agiSchemaName);
                customChangeWrapper.setParam("structName", newStructDataType.getApplicationViewName());
                customChangeWrapper.setParam("stagingTableName", newStructDataType.getStagingTableName());
                customChangeWrapper.setParam("stagingErrorTableName", newStructDataType.getStagingErrorTableName());
                customChangeWrapper.setParam("operationIdColumnName", newStructDataType.getBulkOperationIdColumnName());
                customChangeWrapper.setParam("dataTypeWebSchemaName", dbSetGeneratorContextProperties.getDataTypeWebSchemaName());
                return customChangeWrapper;
            } catch (CustomChangeException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Fields that are not external ids come first, each added through
         * getAddExternalIDColumnChange. External-id fields follow, and the column each one gets
         * depends on the struct kind.
         */
        private Stream<Change> addAllColumnsToStagingTable() {
            return Stream.concat(newStructDataType.getImportableFields().stream()
                    .filter(structFieldPersisted -> !structFieldPersisted.isExternalID())
                            .map(structFieldPersisted -> {
                                return getAddExternalIDColumnChange(newStructDataType, structFieldPersisted);
                            }),
                    newStructDataType.getImportableFields().stream()
                            .filter(StructFieldPersisted::isExternalID)
                            .map(structFieldPersisted -> {
                                // External id columns are generated from the candidate keys depending on the struct kind
                                if(newStructDataType.isTransactional()) {
                                    String agiSchemaName = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName();
                                    // For transactional structs this hashes the candidate keys
                                    // separated by '|', for example "a" and "bc" give the MD5 of
                                    // "a|bc", so "ab" and "c" give another hash.
                                    String sqlQueryToExecute = String.format("ALTER TABLE %s.%s ADD %s TEXT  GENERATED ALWAYS AS (MD5(%s)) STORED", agiSchemaName, newStructDataType.getStagingTableName(), structFieldPersisted.getColumnNameForStaging(), getAutoGenerateUsingCandidateKeys(false, true));
                                    return new RawSQLChange(sqlQueryToExecute);
                                } else if(newStructDataType.isCompleteSnapshot()) {
                                    String agiSchemaName = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName();
                                    String sqlQueryToExecute = String.format("ALTER TABLE %s.%s ADD %s TEXT  GENERATED ALWAYS AS ('%s') STORED", agiSchemaName, newStructDataType.getStagingTableName(), structFieldPersisted.getColumnNameForStaging(), newStructDataType.getEntityCode() + "_" + applicationGroupInstance.getApplicationGroupInstanceCode() + "_external_snapshot_id");
                                    return new RawSQLChange(sqlQueryToExecute);
                                } else if(newStructDataType.isIncrementalSnapshot()) {
                                    String agiSchemaName = DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName();
                                    String sqlQueryToExecute = String.format("ALTER TABLE %s.%s ADD %s TEXT  GENERATED ALWAYS AS (%s) STORED", agiSchemaName, newStructDataType.getStagingTableName(), structFieldPersisted.getColumnNameForStaging(), getAutoGenerateUsingCandidateKeys(true, true));
                                    return new RawSQLChange(sqlQueryToExecute);
                                } else {
                                    return getAddExternalIDColumnChange(newStructDataType, structFieldPersisted);
                                }
                            }));
        }

        /**
         * Builds a SQL expression that concatenates each candidate-key column, cast to TEXT, in
         * sorted field order. With addDelimiter the values are joined by a '|' literal. With
         * addEntityCode the quoted entity and instance codes, joined by "_", are prepended. For
         * example, keys a and b with entity E and instance G and both flags true give 'E_G' || a::
         * TEXT|| '|' ||b:: TEXT, with each key in its quoted form. In PostgreSQL a NULL key value
         * makes the whole concatenation NULL.
         */
        public String getAutoGenerateUsingCandidateKeys(boolean addEntityCode, boolean addDelimiter) {
            String prependedVal = addEntityCode ? "'" + newStructDataType.getEntityCode() + "_" + applicationGroupInstance.getApplicationGroupInstanceCode() + "' || " : "";
            return prependedVal + newStructDataType.getSortedFields().stream().filter(StructFieldPersisted::isPartOfCandidateKey).map(structFieldPersisted -> structFieldPersisted.getNameQuoted() + ":: TEXT").collect(Collectors.joining(addDelimiter ? "|| '|' ||" : "||"));
        }

        /**
         * Adds one column, named by the field's staging column name and typed with the string
         * type's PG type, to the struct's staging table. The column ends up nullable.
         */
        private AddColumnChange getAddExternalIDColumnChange(StructTypePersisted structTypePersisted, StructFieldPersisted additionalLookUpField) {
            AddColumnChange addColumnChange = new AddColumnChange();
            AddColumnConfig addColumnConfig = new AddColumnConfig();
            addColumnConfig.setConstraints(new ConstraintsConfig().setNullable(false));
            addColumnConfig.setType(new AtomicDataTypePersisted.StringTypePersisted().getPgDataType());
            addColumnConfig.setName(additionalLookUpField.getColumnNameForStaging());
            addColumnConfig.setConstraints(new ConstraintsConfig().setNullable(true));
            addColumnChange.addColumn(addColumnConfig);
            String tableName = structTypePersisted.getStagingTableName();
            addColumnChange.setTableName(tableName);
            return addColumnChange;
        }
    }
}
