/*
 * Materializes a sorted diff stream for one upgrade or initialization step and turns it into
 * Liquibase change sets. Diffs not targeting an application type form one group-instance-level
 * change set, which is emitted first. Diffs targeting an application type are grouped per
 * application, and each group becomes its own change set, wrapped in changes that set the search
 * path to the group and application schemas and then clear it. All change sets share one id and
 * one author derived from the versions.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.core.model.context.versioning.BaseVersion;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.diff.change.SetSearchPathSqlChange;
import com.tellario.spark.model.datatype.persisted.diff.core.DataTypePersistedDiffLog.DbChangeSet;
import com.tellario.util.StringUtils;

import java.util.AbstractList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import liquibase.change.Change;
import liquibase.change.custom.CustomChangeWrapper;
import liquibase.exception.CustomChangeException;

public class DataTypePersistedDiffCollection extends AbstractList<DataTypePersistedDiff> {

    private final List<DataTypePersistedDiff> dataTypePersistedDiffList;
    private final BaseVersion atVersion;
    private final BaseVersion previousVersion;
    private final ApplicationGroupInstance applicationGroupInstanceToBeUpgraded;

    public DataTypePersistedDiffCollection(
            Stream<DataTypePersistedDiff> diffStream,
            BaseVersion atVersion,
            BaseVersion previousVersion,
            ApplicationGroupInstance applicationGroupInstanceToBeUpgraded
    ) {
        // Collecting consumes the stream once, so the collection can be read repeatedly, and
        // toList keeps the sorted apply order.
        this.dataTypePersistedDiffList = StreamSupport.stream(diffStream.spliterator(), false).collect(Collectors.toList());
        this.atVersion = atVersion;
        this.previousVersion = previousVersion;
        this.applicationGroupInstanceToBeUpgraded = applicationGroupInstanceToBeUpgraded;
    }

    @Override
    public DataTypePersistedDiff get(int index) {
        return dataTypePersistedDiffList.get(index);
    }

    @Override
    public int size() {
        return dataTypePersistedDiffList.size();
    }

    public Stream<DbChangeSet> getAsChangeSets() {
        String changeSetId;
        // For example, previous id 3 and current id 4 give upgraded-version-3-to-4, while no
        // previous version with id 4 gives initialized-app-with-version-4.
        if(previousVersion != null) {
            //upgrade is upgrading previous version to this version
            changeSetId = String.format("upgraded-version-%s-to-%d", previousVersion.getId(), atVersion.getId());
        } else {
            //init is changing from blank database to this version
            changeSetId = "initialized-app-with-version-" + atVersion.getId();
        }
        var author = String.valueOf(atVersion.getCreatedByUserId());
        //apply ApplicationGroupLevelChanges which are not applicable to any
        // ApplicationType as a single changeSet first
        Stream<Change> changeStream = stream()
                .filter(dataTypePersistedDiff -> dataTypePersistedDiff.getAppliesTo() instanceof ApplicationTypePersisted == false)
                .flatMap(DataTypePersistedDiff::toLiquibaseChange);
        // The change stream is still lazy, so toLiquibaseChange is not called until the change set
        // consumes it.
        var dbChangeSet = new DataTypePersistedDiffLog.ApplicationGroupInstanceLevelDbChangeSet(
                changeSetId,
                author,
                this.applicationGroupInstanceToBeUpgraded,
                changeStream
        );
        var baseDbChangeSet = Stream.of((DbChangeSet) dbChangeSet);

        // These are concatenated after the single group-level change set, which is therefore
        // always emitted first.
        var applicationLevelDbChangeSets = this.getApplicationLevelDbChangeSets(changeSetId, author);
        return Stream.concat(baseDbChangeSet, applicationLevelDbChangeSets);
    }

    /**
     * Joins the group instance schema and the application schema with a comma, group first; for
     * example, schemas grp and app give grp,app.
     */
    public String getApplicationLevelSearchPath(ApplicationTypePersisted applicationTypePersisted) {
        var applicationLevelSchemaName = DataTypePersistedDiffLog.getCurrentApplicationTypeSchemaNameByApplicationTypeId(
                applicationTypePersisted.getId()
        );

        var applicationGroupInstanceLevelSchemaName = this.applicationGroupInstanceToBeUpgraded.getSchemaName();

        return String.join(",", applicationGroupInstanceLevelSchemaName, applicationLevelSchemaName);

    }

    /**
     * groupingBy builds a HashMap keyed by ApplicationTypePersisted, so the order of the
     * per-application change sets does not follow apply order, while diffs inside one group keep
     * their sorted order. Grouping relies on the key type's equals and hashCode.
     */
    private Stream<DbChangeSet> getApplicationLevelDbChangeSets(String changeSetId, String author) {
        return this
                .stream()
                .filter(dataTypePersistedDiff -> dataTypePersistedDiff.getAppliesTo() instanceof ApplicationTypePersisted)
                .collect(
                                Collectors.groupingBy(
                                        dataTypePersistedDiff -> (ApplicationTypePersisted) dataTypePersistedDiff.getAppliesTo()
                                )
                        )
                .entrySet()
                .stream()
                .map(dataTypePersistedListEntry -> {
                    var applicationTypePersisted = dataTypePersistedListEntry.getKey();
                    var applicationLevelSearchPath = this.getApplicationLevelSearchPath(applicationTypePersisted);
                    // The search path is set before the application's changes and reset
                    // afterwards, so one application's schema does not carry into later change
                    // sets.
                    Stream<CustomChangeWrapper> preApplicationUpgradeChange = getSearchPathCustomChange(applicationLevelSearchPath);
                    var applicationLevelChangeStream = dataTypePersistedListEntry
                            .getValue()
                            .stream()
                            .flatMap(DataTypePersistedDiff::toLiquibaseChange);
                    // An empty path is turned into a quoted empty literal by
                    // getSearchPathCustomChange.
                    Stream<CustomChangeWrapper> postApplicationUpgradeChange = getSearchPathCustomChange("");
                    var applicationLevelChangeStreamWithPreAndPost = Stream
                            .concat(
                                    Stream.concat(preApplicationUpgradeChange, applicationLevelChangeStream),
                                    postApplicationUpgradeChange
                            );

                    return (DbChangeSet) new DataTypePersistedDiffLog.ApplicationLevelDbChangeSet(
                            changeSetId,
                            author,
                            applicationTypePersisted,
                            applicationLevelChangeStreamWithPreAndPost,
                            this.applicationGroupInstanceToBeUpgraded
                    );

                });
    }

    /**
     * Builds a CustomChangeWrapper that runs SetSearchPathSqlChange with a single searchPath
     * parameter. A CustomChangeException from class setup is rethrown unchecked.
     */
    private Stream<CustomChangeWrapper> getSearchPathCustomChange(String searchPath) {
        var setSearchPathChange = new CustomChangeWrapper();
        try {
            setSearchPathChange.setClassLoader(SetSearchPathSqlChange.class.getClassLoader());
            setSearchPathChange.setClass(SetSearchPathSqlChange.class.getName());
        } catch (CustomChangeException e) {
            throw new RuntimeException(e);
        }
        // Null or empty becomes two single quotes, so the reset after application changes passes
        // an empty literal rather than a blank parameter.
        String searchPathFixed = StringUtils.isNullOrEmpty(searchPath) ? "''" : searchPath;
        setSearchPathChange.setParam("searchPath", searchPathFixed);
        return Stream.of(setSearchPathChange);
    }
}
