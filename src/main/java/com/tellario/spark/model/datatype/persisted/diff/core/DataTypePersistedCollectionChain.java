/*
 * Holds one version's data type collection linked to the collection of the version before it,
 * forming a backward chain. The chain is used to diff consecutive versions for the application
 * group instance being upgraded. The diff against the previous link is wrapped, together with both
 * version markers, in a DataTypePersistedDiffCollection that turns it into change sets.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.core.model.context.versioning.BaseVersion;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;

import java.util.List;
import java.util.stream.Stream;

public class DataTypePersistedCollectionChain<T extends DataTypePersisted> extends DataTypePersistedCollection<T>{

    private final BaseVersion atVersion;
    /**
     * Null marks the first link, which then has no removals and no previous version.
     */
    private final DataTypePersistedCollectionChain<T> previousDataTypePersistedCollectionChain;
    private final ApplicationGroupInstance applicationGroupInstanceToBeUpgraded;

    public DataTypePersistedCollectionChain(
            Iterable<T> dataTypePersistedIterable,
            BaseVersion atVersion,
            DataTypePersistedCollectionChain<T> previousDataTypePersistedCollectionChain,
            ApplicationGroupInstance applicationGroupInstanceToBeUpgraded
    ) {
        this(iterableToList(dataTypePersistedIterable), atVersion, previousDataTypePersistedCollectionChain, applicationGroupInstanceToBeUpgraded);
    }

    public DataTypePersistedCollectionChain(
            List<T> dataTypePersistedList,
            BaseVersion atVersion,
            DataTypePersistedCollectionChain<T> previousDataTypePersistedCollectionChain,
            ApplicationGroupInstance applicationGroupInstanceToBeUpgraded
    ) {
        super(dataTypePersistedList);
        this.atVersion = atVersion;
        this.previousDataTypePersistedCollectionChain = previousDataTypePersistedCollectionChain;
        this.applicationGroupInstanceToBeUpgraded = applicationGroupInstanceToBeUpgraded;
    }

    public BaseVersion getAtVersion() {
        return atVersion;
    }

    public DataTypePersistedCollectionChain<T> getPreviousDataTypePersistedCollectionChain() {
        return previousDataTypePersistedCollectionChain;
    }

    /**
     * Diffs only against the immediately preceding link, not the whole chain, and passes the group
     * instance on to each element's diff.
     */
    public Stream<DataTypePersistedDiff> getDiffFromPrevious() {
        return super.getDiffFrom(this.getPreviousDataTypePersistedCollectionChain(), this.applicationGroupInstanceToBeUpgraded);
    }

    public DataTypePersistedDiffCollection getDiffCollectionFromPrevious() {
        var diffFromPrevious = this.getDiffFromPrevious();
        // A null previous version makes the diff collection produce an initialization change set
        // id instead of an upgrade id.
        var previousVersion = this.getPreviousDataTypePersistedCollectionChain() != null
                ? this.getPreviousDataTypePersistedCollectionChain().getAtVersion()
                : null;
        return new DataTypePersistedDiffCollection(diffFromPrevious, this.getAtVersion(), previousVersion, this.applicationGroupInstanceToBeUpgraded);
    }
}
