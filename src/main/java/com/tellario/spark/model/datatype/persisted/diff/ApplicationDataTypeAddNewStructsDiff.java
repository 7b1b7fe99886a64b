/*
 * Builds the Liquibase changes that bring one struct into an application schema. The change stream
 * always starts with a view over the struct in the application schema. Grants on the staging and
 * staging error tables follow unless the struct is an incremental or complete snapshot, and
 * bitemporal or versioned bitemporal structs add a rebuilt merge routine plus grants on their base
 * and revisions tables. Schema names are looked up through DataTypePersistedDiffLog's static
 * context, which must be set up before toLiquibaseChange is called.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.DBSchema;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersistedConventionBasedNames;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiffLog;

import java.util.HashMap;
import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.core.RawSQLChange;
import liquibase.change.custom.CustomChangeWrapper;
import liquibase.exception.CustomChangeException;

import org.apache.commons.text.StringSubstitutor;

/**
 * Executes the changes needed when a struct is added to an application.
 */
public class ApplicationDataTypeAddNewStructsDiff extends DataTypePersistedDiff {

    private final StructTypePersisted newStruct;
    private final ApplicationTypePersisted partOfApplication;

    public ApplicationDataTypeAddNewStructsDiff(StructTypePersisted newStruct, ApplicationTypePersisted partOfApplication) {
        this.newStruct = newStruct;
        this.partOfApplication = partOfApplication;
    }

    /**
     * Placement among other diffs is decided by the ADD_NEW_STRUCT_TO_APP priority constant.
     */
    @Override
    public int getApplyOrder() {
        return DataTypePersistedDiffPriorities.ADD_NEW_STRUCT_TO_APP;
    }

    @Override
    public Stream<Change> toLiquibaseChange() {
        // The view change comes first in the stream, ahead of any grant or routine change.
        Stream<Change> changeStream = getAllAddViewChanges();
        if (!newStruct.isIncrementalSnapshot()
                && !newStruct.isCompleteSnapshot()) {
            changeStream = Stream.concat(changeStream, Stream.of(getGrantPermissionToStagingTableChange()));
        }
        if (newStruct.isVersionedBiTemporal() || newStruct.isBiTemporal()) {
            changeStream = Stream.concat(changeStream, Stream.of(
                    getVersionedBiTemporalMergeRoutineChangeForApp(),
                    getGrantsForBaseAndRevisionsTableChange()
            ));
        }
        return changeStream;
    }

    /**
     * Sets the schemaName, structName and agiSchemaName parameters, class and classLoader
     */
    private CustomChangeWrapper setSchemaNamesAndClassForAppRoutines(Class classWithSQL) {
        try {
            CustomChangeWrapper change = new CustomChangeWrapper();
            String applicationTypeSchemaName = DataTypePersistedDiffLog.getCurrentApplicationTypeSchemaNameByApplicationTypeId(partOfApplication.getId());
            change.setParam("schemaName", applicationTypeSchemaName);
            change.setParam("structName", newStruct.getName());
            change.setParam("agiSchemaName", DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName());
            change.setClassLoader(classWithSQL.getClassLoader());
            change.setClass(classWithSQL.getName());
            return change;
        } catch (CustomChangeException e) {
            throw new RuntimeException(e);
        }
    }

    private CustomChangeWrapper getGrantsForBaseAndRevisionsTableChange() {
        return setSchemaNamesAndClassForAppRoutines(GrantsForBaseAndRevisionsTable.class);
    }

    /**
     * Recreates the merge routine for the struct's timeline tables in the application schema
     */
    private CustomChangeWrapper getVersionedBiTemporalMergeRoutineChangeForApp() {
        // The merge routine takes parameter lists that leave out the internal id and audit fields,
        // while the plain field names leave out the external id and audit fields.
        StructTypePersistedConventionBasedNames conventionBasedNames = new StructTypePersistedConventionBasedNames(newStruct);
        CustomChangeWrapper customChangeWrapper
                = setSchemaNamesAndClassForAppRoutines(DeleteAndCreateMergeRoutineForTimeLineTablesInApp.class);
        customChangeWrapper.setParam("allFieldParameterNamesWithPGTypes",
                conventionBasedNames.getFieldParameterNamesWithPGTypesExcludingInternalID());
        customChangeWrapper.setParam("allFieldParameterNames",
                conventionBasedNames.getAllFieldParameterNamesExcludingID());
        customChangeWrapper.setParam("fieldNamesExcludingExternalID",
                conventionBasedNames.getFieldNamesExcludingExternalID());
        return customChangeWrapper;
    }

    private Stream<Change> getAllAddViewChanges() {
        // A single-element stream holding the struct's application view name, mapped to one
        // view-creation change.
        return Stream.of(newStruct.getApplicationViewName())
                .map(underlyingAgiTableName -> getAddViewChange(underlyingAgiTableName));
    }

    private CustomChangeWrapper getAddViewChange(String underlyingAgiTableName) {
        try {
            CustomChangeWrapper customChangeWrapper = new CustomChangeWrapper();
            Class<CreateOrReplaceStandardUpdatableView> createOrReplaceStandardUpdatableViewClass
                    = CreateOrReplaceStandardUpdatableView.class;
            customChangeWrapper.setClassLoader(createOrReplaceStandardUpdatableViewClass.getClassLoader());
            customChangeWrapper.setClass(createOrReplaceStandardUpdatableViewClass.getName());
            String applicationTypeSchemaName = DataTypePersistedDiffLog
                    .getCurrentApplicationTypeSchemaNameByApplicationTypeId(partOfApplication.getId());
            customChangeWrapper.setParam("schemaName", applicationTypeSchemaName);
            // Passed as the text "true" or "false", taken from whether the struct contains deleted
            // records.
            customChangeWrapper.setParam("applyIsDeletedFilterString", String.valueOf(newStruct.isContainsDeleted()));
            customChangeWrapper.setParam("structName", underlyingAgiTableName);
            return customChangeWrapper;
        } catch (CustomChangeException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds raw SQL granting all rights on the staging and staging error tables to the
     * application schema's convention-based user.
     */
    private Change getGrantPermissionToStagingTableChange() {
        String grantFormat = " GRANT ALL ON TABLE ${schemaName}.${stagingTableName} TO ${userName}; GRANT ALL ON TABLE ${schemaName}.${stagingErrorTableName} TO ${userName};";
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("stagingTableName", newStruct.getStagingTableName());
        stringMap.put("stagingErrorTableName", newStruct.getStagingErrorTableName());
        String applicationTypeSchemaName = DataTypePersistedDiffLog.getCurrentApplicationTypeSchemaNameByApplicationTypeId(partOfApplication.getId());
        stringMap.put("userName", DBSchema.getConventionBasedSchemaUserName(applicationTypeSchemaName));
        // The tables are qualified with the group instance schema, while the grantee is derived
        // from the application type schema.
        stringMap.put("schemaName", DataTypePersistedDiffLog.getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded().getSchemaName());
        StringSubstitutor strSubstitutor = new StringSubstitutor(stringMap);
        // StringSubstitutor replaces each ${key} with the value in the map; a key missing from the
        // map would be left as literal text in the SQL.
        String grantStatement = strSubstitutor.replace(grantFormat);
        return new RawSQLChange(grantStatement);
    }
}
