/*
 * Checks the data-type persistence code against hand-built definitions. The upgrade test builds an
 * older and a newer list of structs, each with the application that maps them. It chains the newer
 * collection to the older one over a shared group instance and turns the diff log's change sets
 * into Liquibase changes. The sql helper renders every change as Postgres SQL, which is then split
 * into custom-change statements (schema-qualified staging, view and search-path work) and standard
 * statements on the bare tables, with assertions on each list. The validation test checks that the
 * newer definitions report no errors until one struct with a hyphenated name is added.
 */
package com.tellario.spark.model.datatype.persisted.diff.core;

import com.tellario.core.model.ValidationError;
import com.tellario.core.model.sql.BaseSQLQueryStore;
import com.tellario.spark.model.context.versioning.Version;
import com.tellario.spark.model.context.versioning.VersionType;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.DBSchema;
import com.tellario.spark.model.datatype.persisted.ApplicationStructMapping;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.AtomicDataTypePersisted;
import com.tellario.spark.model.datatype.persisted.DataTypePersisted;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;
import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import liquibase.change.Change;
import liquibase.change.custom.CustomChangeWrapper;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.core.PostgresDatabase;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataTypePersistedDiffLogTest {

    /**
     * Id of the one application; the mapping ids and the app-instance schema built in
     * applicationGroupInstance both key off it.
     */
    private static final long APP_ID = 100L;

    /**
     * Every field built here gets the same fixed flags, its name repeated as the eighth argument
     * and false as the last argument. The orders fields shop and number are built directly with
     * true there instead, and those two are the fields the upgrade test expects in the external id
     * expression.
     */
    private static StructFieldPersisted field(long id, String code, String name, DataTypePersisted type, long structId) {
        return new StructFieldPersisted(id, code, name, type, false, true, structId, name, null, null, false);
    }

    /**
     * Every call here passes fields whose last argument equals the struct id given here.
     */
    private static StructTypePersisted struct(long id, String name, StructFieldPersisted... fields) {
        StructTypePersisted struct = new StructTypePersisted(id, Arrays.asList(fields), name, 1L);
        // The api name is derived from the struct name, so customer gets customer_api and a struct
        // named bad-name would get bad-name_api.
        struct.setApiName(name + "_api");
        return struct;
    }

    private static ApplicationTypePersisted application(StructTypePersisted... structs) {
        List<ApplicationStructMapping> mappings = new ArrayList<>();
        for (StructTypePersisted struct : structs) {
            // Mapping ids are derived as APP_ID * 10 + struct id, that is 1000 + id, so customer
            // 10 maps as 1010, legacy 20 as 1020 and orders 30 as 1030, distinct for the struct
            // ids used here.
            ApplicationStructMapping mapping = new ApplicationStructMapping(APP_ID * 10 + struct.getId(), APP_ID, struct.getId());
            // The mapping carries the struct object itself as well as its id.
            mapping.setStructDataType(struct);
            mappings.add(mapping);
        }
        // The application, id APP_ID and named sales, is itself one of the definitions that
        // oldDefinitions and newDefinitions return beside the structs.
        return new ApplicationTypePersisted(APP_ID, "sales", mappings, "sales", 1L, null, false, "");
    }

    private static ApplicationGroupInstance applicationGroupInstance() {
        ApplicationGroupInstance agi = new ApplicationGroupInstance(1L, "agi", "", "agi1", 1L, 1L, null, 5L, 1, false, false, null, false);
        // Schema id 5 matches the 5L passed to the group instance above; the upgrade test expects
        // the staging tables to be qualified with agi_schema.
        agi.setDbSchema(new DBSchema(5L, "agi_schema", "agi_user", null));
        ApplicationTypePersistedInstanceSchema appSchema = new ApplicationTypePersistedInstanceSchema(2L, APP_ID, 1L, 6L, null);
        // Schema id 6 matches the 6L passed to this instance schema of APP_ID; the test expects
        // the legacy view under app_schema and a search path of agi_schema followed by app_schema.
        appSchema.setApplicationDBSchema(new DBSchema(6L, "app_schema", "app_user", null));
        agi.setApplicationTypePersistedInstanceSchemas(List.of(appSchema));
        return agi;
    }

    /** Older version: customer(id, name) and legacy(id), both in the application. */
    private static List<DataTypePersisted> oldDefinitions() {
        // Ids 10, 11 and 12 are reused in newDefinitions, where field 12 keeps its code c_name but
        // is named headline instead of title; the upgrade test expects that as RENAME COLUMN title
        // TO headline, not a drop and add.
        StructTypePersisted customer = struct(10L, "customer",
                field(11L, "c_id", "customer_id", new AtomicDataTypePersisted.IDTypePersisted(), 10L),
                field(12L, "c_name", "title", new AtomicDataTypePersisted.StringTypePersisted(), 10L));
        // Struct 20 is absent from newDefinitions; its removal is expected as a rename to
        // legacy___deleted plus drops of its staging tables and app_schema view, with no DROP
        // TABLE among the standard statements.
        StructTypePersisted legacy = struct(20L, "legacy",
                field(21L, "l_id", "legacy_id", new AtomicDataTypePersisted.IDTypePersisted(), 20L));
        return List.of(customer, legacy, application(customer, legacy));
    }

    /**
     * Newer version: customer's "title" renamed to "headline" and "email" added, legacy removed, and
     * orders added, a transactional struct whose external id comes from its candidate keys.
     */
    private static List<DataTypePersisted> newDefinitions() {
        // Field 13 exists only in this version, hence the expected ALTER TABLE customer ADD email.
        StructTypePersisted customer = struct(10L, "customer",
                field(11L, "c_id", "customer_id", new AtomicDataTypePersisted.IDTypePersisted(), 10L),
                field(12L, "c_name", "headline", new AtomicDataTypePersisted.StringTypePersisted(), 10L),
                field(13L, "c_mail", "email", new AtomicDataTypePersisted.StringTypePersisted(), 10L));
        // Struct 30 exists only in the newer version and is expected as CREATE TABLE orders
        // starting with orders_id, plus a staging table agi_schema.orders__30__staging named from
        // the struct name and id.
        StructTypePersisted orders = struct(30L, "orders",
                field(31L, "o_id", "orders_id", new AtomicDataTypePersisted.IDTypePersisted(), 30L),
                field(32L, "o_total", "total", new AtomicDataTypePersisted.StringTypePersisted(), 30L),
                new StructFieldPersisted(33L, "o_shop", "shop", new AtomicDataTypePersisted.StringTypePersisted(), false, true, 30L, "shop", null, null, true),
                new StructFieldPersisted(34L, "o_number", "number", new AtomicDataTypePersisted.StringTypePersisted(), false, true, 30L, "number", null, null, true),
                field(35L, "o_ext", "orders_external_id", new AtomicDataTypePersisted.ExternalIDTypePersisted(), 30L));
        orders.setTransactional(true);
        return List.of(customer, orders, application(customer, orders));
    }

    /**
     * Each query the diff log asks for is just an SQL comment holding its key, and substitution
     * returns it unchanged, so any text this store supplies renders only as a comment line.
     */
    private static final BaseSQLQueryStore QUERY_STORE = new BaseSQLQueryStore() {
        @Override
        public BaseQuery getQuery(String key) {
            return new BaseQuery("-- " + key);
        }

        @Override
        public String getQueryStringWithBeanPropertiesReplaced(String query, Object value) {
            return query;
        }
    };

    @Test
    void upgradeGeneratesTheChangesOfTheNewerDefinitions() {
        ApplicationGroupInstance agi = applicationGroupInstance();
        // The older chain has null as its predecessor; both chains get the same group instance, so
        // both sides of the diff see the same schemas.
        var older = new DataTypePersistedCollectionChain<>(oldDefinitions(),
                new Version(1L, "v1", "", VersionType.MAIN, null, 1L, null, 7L), null, agi);
        // Passing older as the third argument links the newer chain to it; v2's fifth argument is
        // 1L, the id given to v1, where v1 has null.
        var newer = new DataTypePersistedCollectionChain<>(newDefinitions(),
                new Version(2L, "v2", "", VersionType.MAIN, 1L, 1L, null, 7L), older, agi);
        // No connection is opened; the database object only selects the Postgres dialect for
        // statement and SQL generation.
        PostgresDatabase database = new PostgresDatabase();
        // One changelog receives every Liquibase change set built from the diff.
        DatabaseChangeLog databaseChangeLog = new DatabaseChangeLog();

        List<String> customSql;
        List<String> otherSql;
        // The change-set stream is collected and rendered inside the block, so it is consumed
        // before the diff log is closed; only the SQL strings leave it.
        try (var diffLog = new DataTypePersistedDiffLog(newer,
                new DataTypePersistedDiffLog.DbChangeSetGeneratorContextProperties(QUERY_STORE, agi, "dt_web"))) {
            // Each change set of the diff becomes a Liquibase change set, then is flattened into
            // its changes, keeping their order.
            List<Change> changes = diffLog.toDbChangeSets()
                    .map(dbChangeSet -> dbChangeSet.toLiquibaseChangeSet(databaseChangeLog))
                    .flatMap(changeSet -> changeSet.getChanges().stream())
                    .collect(Collectors.toList());
            // Custom changes hold the schema-qualified statements asserted below; the rest are
            // standard Liquibase changes on unqualified table names, asserted against otherSql.
            customSql = sql(changes.stream().filter(c -> c instanceof CustomChangeWrapper).collect(Collectors.toList()), database);
            otherSql = sql(changes.stream().filter(c -> !(c instanceof CustomChangeWrapper)).collect(Collectors.toList()), database);
        }

        assertTrue(customSql.contains("DROP TABLE IF EXISTS agi_schema.legacy__20__staging;"), customSql::toString);
        assertTrue(customSql.contains("DROP TABLE IF EXISTS agi_schema.legacy__20__staging_errors;"), customSql::toString);
        assertTrue(customSql.contains("DROP VIEW IF EXISTS app_schema.legacy;"), customSql::toString);
        assertTrue(customSql.stream().anyMatch(s -> s.contains("table_name = 'legacy'")), customSql::toString);
        // The newline right after the table name pins the exact name, so
        // orders__30__staging_errors alone would not satisfy this check.
        assertTrue(customSql.stream().anyMatch(s -> s.contains("CREATE TABLE agi_schema.orders__30__staging\n")), customSql::toString);
        assertTrue(customSql.contains("SET search_path = agi_schema,app_schema;"), customSql::toString);
        assertTrue(otherSql.stream().anyMatch(s -> s.startsWith("CREATE TABLE orders (orders_id ")), otherSql::toString);
        assertTrue(otherSql.stream().anyMatch(s -> s.matches("ALTER TABLE customer ADD email .*")), otherSql::toString);
        assertTrue(otherSql.contains("ALTER TABLE customer RENAME COLUMN title TO headline"), otherSql::toString);
        // Only the prefix is checked, so any suffix after legacy___deleted is accepted.
        assertTrue(otherSql.stream().anyMatch(s -> s.startsWith("ALTER TABLE legacy RENAME TO legacy___deleted")), otherSql::toString);
        // With the rename above, this shows legacy's main table is renamed rather than dropped;
        // the staging-table drops live in customSql, which this check does not look at.
        assertTrue(otherSql.stream().noneMatch(s -> s.contains("DROP TABLE")), otherSql::toString);
        // Shop "a" with number "bc" and shop "ab" with number "c" must get different external ids.
        assertTrue(otherSql.stream().anyMatch(s -> s.contains("GENERATED ALWAYS AS (MD5(shop:: TEXT|| '|' ||number:: TEXT))")), otherSql::toString);
    }

    /**
     * A change may expand to several statements and each statement to several Sql objects, so one
     * change can yield any number of strings, kept in change order.
     */
    private static List<String> sql(List<Change> changes, PostgresDatabase database) {
        return changes.stream()
                .flatMap(change -> Arrays.stream(change.generateStatements(database)))
                .flatMap(statement -> Arrays.stream(SqlGeneratorFactory.getInstance().generateSql(statement, database)))
                .map(Sql::toSql)
                .collect(Collectors.toList());
    }

    @Test
    void validateReportsAnInvalidStructName() {
        // Baseline: the unmodified newer definitions give no errors, so any error below comes from
        // the added struct.
        assertTrue(new DataTypePersistedCollection<>(newDefinitions()).validate().getErrors().isEmpty());

        List<DataTypePersisted> definitions = new ArrayList<>(newDefinitions());
        // The hyphen in the struct name is the only thing meant to be invalid.
        StructTypePersisted badName = struct(40L, "bad-name",
                field(41L, "b_id", "bad_id", new AtomicDataTypePersisted.IDTypePersisted(), 40L));
        // Replaces the helper's bad-name_api so the api name carries no hyphen and cannot add a
        // second error.
        badName.setApiName("bad_api");
        definitions.add(badName);
        List<ValidationError> errors = new DataTypePersistedCollection<>(definitions).validate().getErrors();

        // Comparing whole lists asserts exactly one error, with code 4010.
        assertEquals(List.of(4010L), errors.stream().map(ValidationError::getErrorCode).collect(Collectors.toList()));
    }
}
