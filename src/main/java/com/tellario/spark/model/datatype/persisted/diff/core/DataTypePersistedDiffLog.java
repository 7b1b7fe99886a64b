/*
 * Turns a chain of versioned data-type collections into an ordered stream of schema change sets
 * for Liquibase, and holds the generation context for the current thread while doing so. The
 * constructor publishes the context properties to a thread-local that the static getters read, and
 * close() removes it, so a log is opened in try-with-resources and the getters are called on that
 * same thread before close. toDbChangeSets walks the chain backwards from the target version and
 * emits each version's diff, oldest first. Each change set records whether it targets the whole
 * application group instance or one application, and which schema it applies to.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.core.model.sql.BaseSQLQueryStore;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Stream;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.ObjectQuotingStrategy;

public class DataTypePersistedDiffLog implements AutoCloseable {
    /**
     * Returns the properties from the most recently constructed log on this thread, or null when
     * none was constructed here or it has been closed.
     */
    public static DbChangeSetGeneratorContextProperties getDbChangeSetGeneratorContextProperties() {
        return dbChangeSetGeneratorContextPropertiesThreadLocal.get();
    }

    /**
     * Resolves the schema name through the group instance held in this thread's context; with no
     * open log on the thread the context is null and this throws NullPointerException.
     */
    public static String getCurrentApplicationTypeSchemaNameByApplicationTypeId(long applicationTypeId) {
        var applicationGroupInstanceToBeUpgraded = getDbChangeSetGeneratorContextProperties().getApplicationGroupInstanceToBeUpgraded();

        return applicationGroupInstanceToBeUpgraded.getApplicationTypeSchemaNameByApplicationTypeId(applicationTypeId);
    }

    /**
     * Tells consumers which level a change set targets; each DbChangeSet subclass fixes its own
     * value in its constructor.
     */
    static public enum DbChangeSetAppliesTo {
        APPLICATION_GROUP_INSTANCE,
        APPLICATION
    }

    public static class DiffSqlVariablesFromContext {
        private final String schemaToBeUpgraded;
        private final String dataTypeWebSchemaName;

        public String getSchemaToBeUpgraded() {
            return schemaToBeUpgraded;
        }

        public String getDataTypeWebSchemaName() {
            return dataTypeWebSchemaName;
        }

        public DiffSqlVariablesFromContext(String schemaToBeUpgraded, String dataTypeWebSchemaName) {
            this.schemaToBeUpgraded = schemaToBeUpgraded;
            this.dataTypeWebSchemaName = dataTypeWebSchemaName;
        }
    }

    /**
     * Base change set holding an id, an author, a target level and a stream of Liquibase changes;
     * subclasses supply only the schema name.
     */
    static public abstract class DbChangeSet {
        private final String changeSetId;
        private final String author;
        private final DbChangeSetAppliesTo dbChangeSetAppliesTo;
        /**
         * A Java stream can be consumed only once, so toLiquibaseChangeSet can be called once per
         * instance; a second call throws IllegalStateException.
         */
        private final Stream<Change> changeStream;

        public DbChangeSet(String changeSetId, String author, DbChangeSetAppliesTo dbChangeSetAppliesTo, Stream<Change> changeStream) {
            this.changeSetId = changeSetId;
            this.author = author;
            this.dbChangeSetAppliesTo = dbChangeSetAppliesTo;
            this.changeStream = changeStream;
        }

        public ChangeSet toLiquibaseChangeSet(DatabaseChangeLog databaseChangeLog) {
            // Builds a Liquibase ChangeSet bound to the given change log from this object's id and
            // author, with fixed flag, path and context literals, quoting identifiers only when
            // they are reserved words.
            ChangeSet changeSet = new ChangeSet(
                changeSetId,
                author,
                false,
                false,
                "temp.xml",
                "default",
                "",
                false,
                ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS,
                databaseChangeLog
            );

            // forEachOrdered keeps the stream's encounter order, so changes are added in the order
            // they were produced even if the stream is parallel.
            changeStream.forEachOrdered(changeSet::addChange);

            return changeSet;
        }

        public abstract String getSchemaName();

        public DbChangeSetAppliesTo getDbChangeSetAppliesTo() {
            return dbChangeSetAppliesTo;
        }
    }

    static public class ApplicationLevelDbChangeSet extends DbChangeSet {

        private final ApplicationTypePersisted applicationTypePersisted;
        private final ApplicationGroupInstance applicationGroupInstance;

        public ApplicationLevelDbChangeSet(String changeSetId, String author,
                                           ApplicationTypePersisted applicationTypePersisted,
                                           Stream<Change> changeStream,
                                           ApplicationGroupInstance applicationGroupInstance) {
            super(changeSetId, author, DbChangeSetAppliesTo.APPLICATION, changeStream);
            this.applicationTypePersisted = applicationTypePersisted;
            this.applicationGroupInstance = applicationGroupInstance;
        }

        @Override
        public String getSchemaName() {
            // Looks the schema up by the application type's id on every call, so it follows the
            // group instance's current mapping rather than a value captured at construction.
            return applicationGroupInstance.getApplicationTypeSchemaNameByApplicationTypeId(applicationTypePersisted.getId());
        }

        public ApplicationTypePersisted getApplicationTypePersisted() {
            return applicationTypePersisted;
        }

        public ApplicationGroupInstance getApplicationGroupInstance() {
            return applicationGroupInstance;
        }
    }

    static public class ApplicationGroupInstanceLevelDbChangeSet extends DbChangeSet {
        private final ApplicationGroupInstance applicationGroupInstanceToBeUpgraded;

        public ApplicationGroupInstanceLevelDbChangeSet(String changeSetId, String author, ApplicationGroupInstance applicationGroupInstanceToBeUpgraded, Stream<Change> changeStream) {
            super(changeSetId, author, DbChangeSetAppliesTo.APPLICATION_GROUP_INSTANCE, changeStream);
            this.applicationGroupInstanceToBeUpgraded = applicationGroupInstanceToBeUpgraded;
        }

        @Override
        public String getSchemaName() {
            return applicationGroupInstanceToBeUpgraded.getSchemaName();
        }
    }

    /**
     * Immutable bundle of query store, group instance and web schema name that generation code
     * reaches through the thread-local rather than through parameters.
     */
    static public class DbChangeSetGeneratorContextProperties {
        private final BaseSQLQueryStore baseSQLQueryStore;
        private final ApplicationGroupInstance applicationGroupInstanceToBeUpgraded;
        private final String dataTypeWebSchemaName;

        public BaseSQLQueryStore getQueryStore() {
            return baseSQLQueryStore;
        }

        public ApplicationGroupInstance getApplicationGroupInstanceToBeUpgraded() {
            return applicationGroupInstanceToBeUpgraded;
        }

        public String getDataTypeWebSchemaName() {
            return dataTypeWebSchemaName;
        }

        public DbChangeSetGeneratorContextProperties(BaseSQLQueryStore baseSQLQueryStore, ApplicationGroupInstance applicationGroupInstanceToBeUpgraded, String dataTypeWebSchemaName) {
            this.baseSQLQueryStore = baseSQLQueryStore;
            this.applicationGroupInstanceToBeUpgraded = applicationGroupInstanceToBeUpgraded;
            this.dataTypeWebSchemaName = dataTypeWebSchemaName;
        }
    }

    /**
     * One slot per thread, shared by every log on that thread: constructing a second log on the
     * same thread replaces the first one's context, and closing either clears it.
     */
    private static final ThreadLocal<DbChangeSetGeneratorContextProperties> dbChangeSetGeneratorContextPropertiesThreadLocal = new ThreadLocal<>();

    private final DataTypePersistedCollectionChain<DataTypePersisted> dataTypeCollectionAtTargetVersion;
    private final ApplicationGroupInstance applicationGroupInstanceToBeUpgraded;

    public DataTypePersistedDiffLog(DataTypePersistedCollectionChain<DataTypePersisted> dataTypeCollectionAtTargetVersion,
                                    DbChangeSetGeneratorContextProperties dbChangeSetGeneratorContextProperties
    ) {
        this.dataTypeCollectionAtTargetVersion = dataTypeCollectionAtTargetVersion;
        // The group instance is kept in a field here, and the whole properties object is also
        // published to the thread-local so static code can reach it.
        this.applicationGroupInstanceToBeUpgraded = dbChangeSetGeneratorContextProperties.getApplicationGroupInstanceToBeUpgraded();

        dbChangeSetGeneratorContextPropertiesThreadLocal.set(dbChangeSetGeneratorContextProperties);
    }

    /**
     * Trace for a chain C3 → C2 → C1 where C1 has no previous: C3's diff is pushed, then C2's, and
     * the loop stops once the current node is C1, so C1's own diff is not included. When the
     * target itself has no previous, the do-while still pushes its diff once.
     */
    public Stream<DbChangeSet> toDbChangeSets() {
        Deque<DataTypePersistedDiffCollection> changeSetStack = new ArrayDeque<>();

        var dataTypeCollectionAtTargetVer = dataTypeCollectionAtTargetVersion;
        var previousDataTypePersistedCollectionChain = dataTypeCollectionAtTargetVer.getPreviousDataTypePersistedCollectionChain();

        do {
            var diffCollectionFromPrevious = dataTypeCollectionAtTargetVer.getDiffCollectionFromPrevious();

            /* Walking back from the target version; the stack yields the oldest diff first. */
            changeSetStack.push(diffCollectionFromPrevious);

            dataTypeCollectionAtTargetVer = previousDataTypePersistedCollectionChain;
            previousDataTypePersistedCollectionChain = dataTypeCollectionAtTargetVer != null ? dataTypeCollectionAtTargetVer.getPreviousDataTypePersistedCollectionChain() : null;
        } while (previousDataTypePersistedCollectionChain != null);

        // ArrayDeque.push adds at the head and stream() iterates from the head, so the last pushed
        // (oldest) diff is flattened first. flatMap calls getAsChangeSets only as the result is
        // consumed, so consume the stream before close() if those calls rely on the thread-local
        // context.
        return changeSetStack.stream().flatMap(DataTypePersistedDiffCollection::getAsChangeSets);
    }

    @Override
    public void close() {
        dbChangeSetGeneratorContextPropertiesThreadLocal.remove();
    }
}
