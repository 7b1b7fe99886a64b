/*
 * Generates remove-struct diffs for an application and tags a second pass of them with the struct
 * they apply to. generate makes one removal diff for every struct mapping found in the new version
 * and then in the old version, owned by the new application when present and otherwise the old
 * one. generateDiff returns the base class's diff stream followed, when either version has a
 * struct mapping, by a second base-class stream whose diffs have their appliesTo set to that first
 * struct.
 */
package com.tellario.spark.model.datatype.persisted.diff;

import com.tellario.spark.model.datatype.persisted.ApplicationStructMapping;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypeDiffGenerator;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiff;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ApplicationDataTypeRemoveStructsDiffGenerator extends DataTypeDiffGenerator<ApplicationTypePersisted> {

    @Override
    public Stream<DataTypePersistedDiff> generateDiff(DataTypePersisted newVersionDataTypePersisted, DataTypePersisted oldVersionDataTypePersisted) {
        Stream<DataTypePersistedDiff> standardDiffStream = super.generateDiff(newVersionDataTypePersisted, oldVersionDataTypePersisted);
        List<ApplicationStructMapping> newVersionApplicationStructs
                = newVersionDataTypePersisted != null ? ((ApplicationTypePersisted) newVersionDataTypePersisted).getApplicationStructs() : new ArrayList<>();
        List<ApplicationStructMapping> oldVersionApplicationStructs
                = oldVersionDataTypePersisted != null ? ((ApplicationTypePersisted) oldVersionDataTypePersisted).getApplicationStructs() : new ArrayList<>();
        StructTypePersisted structTypeAppliesTo;
        // The struct used for tagging is the first mapping of the new version, falling back to the
        // first mapping of the old version; with no mappings in either, the second stream is
        // empty.
        if (newVersionApplicationStructs.size() > 0) {
            structTypeAppliesTo = newVersionApplicationStructs.get(0).getStructDataType();
        } else {
            if (oldVersionApplicationStructs.size() > 0) {
                structTypeAppliesTo = oldVersionApplicationStructs.get(0).getStructDataType();
            } else {
                structTypeAppliesTo = null;
            }
        }
        Stream<DataTypePersistedDiff> diffStream;
        if (structTypeAppliesTo != null) {
            // peek is lazy, so setAppliesTo only runs on each diff as the returned stream is
            // consumed.
            diffStream = super.generateDiff(newVersionDataTypePersisted, oldVersionDataTypePersisted)
                    .peek(dataTypePersistedDiff -> dataTypePersistedDiff.setAppliesTo(structTypeAppliesTo));
        } else {
            diffStream = Stream.empty();
        }
        return Stream.concat(standardDiffStream, diffStream);
    }

    @Override
    public Stream<DataTypePersistedDiff> generate(ApplicationTypePersisted newVersionDataTypePersisted, ApplicationTypePersisted oldVersionDataTypePersisted) {
        // With both versions null the result is an empty stream.
        Stream<ApplicationStructMapping> allOldAndNewStructMappings = Stream.empty();
        if (newVersionDataTypePersisted != null) {
            allOldAndNewStructMappings = Stream.concat(allOldAndNewStructMappings, newVersionDataTypePersisted.getApplicationStructs().stream());
        }
        if (oldVersionDataTypePersisted != null) {
            allOldAndNewStructMappings = Stream.concat(allOldAndNewStructMappings, oldVersionDataTypePersisted.getApplicationStructs().stream());
        }
        return allOldAndNewStructMappings
                .map(applicationStructMapping -> new ApplicationDataTypeRemoveStructsDiff(applicationStructMapping.getStructDataType(),
                        newVersionDataTypePersisted != null ? newVersionDataTypePersisted : oldVersionDataTypePersisted));
    }

}
