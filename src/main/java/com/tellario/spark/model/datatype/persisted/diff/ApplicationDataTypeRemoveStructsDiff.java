/*
 * Drops the application schema view of a struct that has been taken out of an application, by
 * emitting a single DropViewIfExistsChange for the struct's application view name.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.change.DropViewIfExistsChange;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiffLog;

import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.change.custom.CustomChangeWrapper;
import liquibase.exception.CustomChangeException;

/**
 * When an already created entity is removed then this class will drop the view, in liquibase,
 * corresponding to that entity
 */
public class ApplicationDataTypeRemoveStructsDiff extends DataTypePersistedDiff {

    private final StructTypePersisted removedStruct;
    private final ApplicationTypePersisted partOfApplication;

    public ApplicationDataTypeRemoveStructsDiff(StructTypePersisted removedStruct, ApplicationTypePersisted partOfApplication) {
        this.removedStruct = removedStruct;
        this.partOfApplication = partOfApplication;
    }

    @Override
    public int getApplyOrder() {
        // Placement among other diffs is decided by the REMOVE_STRUCT_FROM_APP priority constant.
        return DataTypePersistedDiffPriorities.REMOVE_STRUCT_FROM_APP;
    }

    @Override
    public Stream<Change> toLiquibaseChange() {
        return Stream.of(removedStruct.getApplicationViewName())
                .map(viewToBeDropped -> getDropViewIfExistsChange(viewToBeDropped));
    }

    /**
     * Only setting the class can throw CustomChangeException, so only that part is in the try
     * block; the schema is resolved from the application's id through the static diff log.
     */
    private CustomChangeWrapper getDropViewIfExistsChange(String viewToBeDropped) {
        CustomChangeWrapper customChangeWrapper = new CustomChangeWrapper();
        try {
            customChangeWrapper.setClassLoader(DropViewIfExistsChange.class.getClassLoader());
            customChangeWrapper.setClass(DropViewIfExistsChange.class.getName());
        } catch (CustomChangeException e) {
            throw new RuntimeException(e);
        }
        String applicationTypeSchemaName = DataTypePersistedDiffLog.getCurrentApplicationTypeSchemaNameByApplicationTypeId(partOfApplication.getId());
        customChangeWrapper.setParam("schemaName", applicationTypeSchemaName);
        customChangeWrapper.setParam("viewName", viewToBeDropped);
        return customChangeWrapper;
    }

}
