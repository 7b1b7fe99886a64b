/*
 * Produces one add-struct diff for each struct mapped into the new version of an application,
 * using the new application as the owner; the old version is not consulted, and a null new version
 * produces no diffs.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.stream.Stream;

public class ApplicationDataTypeAddNewStructsDiffGenerator extends DataTypeDiffGenerator<ApplicationTypePersisted> {
    @Override
    public Stream<DataTypePersistedDiff> generate(ApplicationTypePersisted newVersionDataTypePersisted, ApplicationTypePersisted oldVersionDataTypePersisted) {
        if (newVersionDataTypePersisted == null) {
            return Stream.empty();
        }
        return newVersionDataTypePersisted
                .getApplicationStructs()
                .stream()
                .map(applicationStructMapping -> new ApplicationDataTypeAddNewStructsDiff(applicationStructMapping.getStructDataType(), newVersionDataTypePersisted));
    }
}
