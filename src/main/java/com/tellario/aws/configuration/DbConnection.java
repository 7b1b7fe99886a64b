/*
 * Holds the settings for connecting to one database schema and turns them into JDBC URLs and
 * user/password pairs. Server-wide values (master login, all-app DML login, write and read host,
 * port) live in a nested DbServer object that the outer getters and setters forward to. Schema
 * name, database name, type and the per-schema DDL, read and read-write logins are fields of the
 * outer object. Every URL method ends in one private builder, which adds a search list made from
 * schemaName and the ordered accessible schemas. getDbCredentials and setDbCredentials choose the
 * matching login pair by DbUserType.
 */
package com.tellario.aws.configuration;

import com.tellario.core.model.BaseCoreEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DbConnection implements BaseCoreEntity {

    Logger logger = LogManager.getLogger(DbConnection.class);
    private String schemaName;

    private String dbName;
    private DbType dbType;
    private String schemaDDLUser;
    private String schemaDDLPassword;
    private String schemaReadUser;
    private String schemaReadPassword;
    private String schemaReadWriteUser;
    private String schemaReadWritePassword;
    private String dbClusterIdentifier;

    /**
     * Extra schemas placed after schemaName in the connection search list. Two entries are equal
     * when their names match, whatever their order.
     */
    private Set<AccessibleSchema> accessibleSchemas = new HashSet<>();
    /**
     * Created eagerly so the forwarding getters and setters below can be called before any server
     * value is set.
     */
    private DbServer dbServer = new DbServer();

    /**
     * Binding is left wholly to BaseCoreEntity.fromConfig, which fills this class through its
     * properties.
     */
    public static DbConnection fromConfig(Config dbConfig) {
        DbConnection dbConnection = BaseCoreEntity.fromConfig(dbConfig, DbConnection.class);
        return dbConnection;
    }

    public static DbConnection fromConfigOld(Config dbConfig) {
        throw new NotImplementedException("");
    }

    public String getDbClusterIdentifier() {
        return dbClusterIdentifier;
    }

    public void setDbClusterIdentifier(String dbClusterIdentifier) {
        this.dbClusterIdentifier = dbClusterIdentifier;
    }

    /**
     * Strips the master userName and password paths from the full config, so the result carries no
     * master login.
     */
    public Config toSchemaConfig() {
        Config config = toConfig();
        return config.withoutPath("userName").withoutPath("password");
    }

    /**
     * Covers only the fields of the nested DbServer (hosts, port, master and all-app logins), not
     * the schema-level fields.
     */
    public Config toServerConfig() {
        return dbServer.toConfig();
    }

    public String getUserName() {
        return dbServer.getUserName();
    }

    public void setUserName(String userName) {
        dbServer.setUserName(userName);
    }

    public String getPassword() {
        return dbServer.getPassword();
    }

    public void setPassword(String password) {
        dbServer.setPassword(password);
    }

    public String getAllAppSchemaDMLUser() {
        return dbServer.getAllAppSchemaDMLUser();
    }

    public void setAllAppSchemaDMLUser(String allAppSchemaDMLUser) {
        dbServer.setAllAppSchemaDMLUser(allAppSchemaDMLUser);
    }

    public String getAllAppSchemaDMLPassword() {
        return dbServer.getAllAppSchemaDMLPassword();
    }

    public void setAllAppSchemaDMLPassword(String allAppSchemaDMLPassword) {
        dbServer.setAllAppSchemaDMLPassword(allAppSchemaDMLPassword);
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public Set<AccessibleSchema> getAccessibleSchemas() {
        return accessibleSchemas;
    }

    public void setAccessibleSchemas(Set<AccessibleSchema> accessibleSchemas) {
        this.accessibleSchemas = accessibleSchemas;
    }

    /**
     * Returns false and keeps the existing entry when a schema of the same name is already
     * present, even if its order differs.
     */
    public boolean addAccessibleSchema(int order, String accessibleSchema) {
        return getAccessibleSchemas().add(new AccessibleSchema(order, accessibleSchema));
    }

    /**
     * Builds the comma-separated search list. Example: schemaName "app" with accessible entries
     * (2,"b") and (1,"a") gives "app,a,b". With no accessible schemas, schemaName is returned
     * unchanged.
     */
    public String getSchemaNameIncludingAccessibleSchema() {
        if (getAccessibleSchemas().isEmpty()) {
            return schemaName;
        }
        List<String> allSchemas = new ArrayList<>();
        allSchemas.add(schemaName);
        // Entries are sorted by access order because the HashSet has no iteration order. Entries
        // with the same order still come out in no fixed order.
        List<String> accessibleSchemas = getAccessibleSchemas()
                .stream()
                .sorted(Comparator.comparingInt(AccessibleSchema::getAccessOrder))
                .map(AccessibleSchema::getAccessibleSchemaName)
                .collect(Collectors.toList());
        allSchemas.addAll(accessibleSchemas);

        return String.join(",", allSchemas);
    }

    public String getDbHostName() {
        return dbServer.getDbHostName();
    }

    public void setDbHostName(String dbHostName) {
        dbServer.setDbHostName(dbHostName);
    }

    public String getDbPort() {
        return dbServer.getDbPort();
    }

    public void setDbPort(String dbPort) {
        dbServer.setDbPort(dbPort);
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public DbType getDbTypeEnum() {
        return dbType;
    }

    @JsonIgnore
    public void setDbTypeEnum(DbType dbType) {
        this.dbType = dbType;
    }

    /**
     * Exposes the enum as its upper-case name, for example "PG".
     */
    public String getDbType() {
        return dbType.toValue();
    }

    /**
     * Upper-cases the input first, so "pg" and "Pg" both map to PG. A name with no matching
     * constant makes Enum.valueOf throw IllegalArgumentException.
     */
    public void setDbType(String dbType) {
        setDbTypeEnum(DbType.valueOf(dbType.toUpperCase()));
    }

    /**
     * isBlank treats null, empty and whitespace-only values alike, so each of them falls back to
     * the write host.
     */
    public String getDbReadHostName() {
        // falls back to the write host when no read host is configured
        if (StringUtils.isBlank(dbServer.getDbReadHostName())) {
            return dbServer.getDbHostName();
        }

        return dbServer.getDbReadHostName();
    }

    public void setDbReadHostName(String dbReadHostName) {
        dbServer.setDbReadHostName(dbReadHostName);
    }

    /**
     * URL for the write host at schema level, with the search list from
     * getSchemaNameIncludingAccessibleSchema followed by public.
     */
    public String getUrl() {
        String dbServerHostName = getDbHostName();
        return getUrlInternal(dbServerHostName, ConnectionUrlLevel.SCHEMA);
    }

    /**
     * Same as getUrl() except that the host comes from getDbReadHostName, which may be the write
     * host.
     */
    public String getReadUrl() {
        String dbServerHostName = getDbReadHostName();
        return getUrlInternal(dbServerHostName, ConnectionUrlLevel.SCHEMA);
    }

    /**
     * Write host at the chosen level. At SERVER or DATABASE level no currentSchema parameter is
     * added.
     */
    public String getUrl(ConnectionUrlLevel connectionUrlLevel) {
        return getUrlInternal(getDbHostName(), connectionUrlLevel);
    }

    /**
     * The given schema text goes into currentSchema exactly as passed: no accessible schemas are
     * added and no public is appended.
     */
    public String getUrl(String userSuppliedSchema) {
        return getUrlInternal(getDbHostName(), ConnectionUrlLevel.SCHEMA, userSuppliedSchema);
    }

    /**
     * Example: schemaName "app" with accessible schema "a" gives currentSchema text
     * "app,a,public". An empty schema name leaves the text empty, so the private builder adds no
     * currentSchema= prefix.
     */
    protected String getUrlInternal(String dbServerHostName, ConnectionUrlLevel connectionUrlLevel) {
        String currentSchema = "";
        String schemaName = getSchemaNameIncludingAccessibleSchema();
        if (!"".equals(schemaName)) {
            currentSchema = String.format("%s,public", schemaName);
        }
        return getUrlInternal(dbServerHostName, connectionUrlLevel, currentSchema);
    }

    private String getUrlInternal(String dbServerHostName, ConnectionUrlLevel connectionUrlLevel, String schema) {
        if (!"".equals(schema)) {
            schema = String.format("currentSchema=%s", schema);
        }
        String driverName = null;
        if (dbType == DbType.PG) {
            driverName = "postgresql";
            return String.format("jdbc:%s://%s:%s/%s%s", driverName, dbServerHostName, getDbPort(),
                    (connectionUrlLevel != ConnectionUrlLevel.SCHEMA
                            && connectionUrlLevel != ConnectionUrlLevel.DATABASE) ? "postgres" : getDbName(),
                    (connectionUrlLevel == ConnectionUrlLevel.SCHEMA) ? "?" + schema : "");
        } else {
            // Reached only when dbType is not PG. PG is the only constant, so in practice this
            // means dbType is null.
            throw new RuntimeException(String.format("%s database type not supported yet", dbType));
        }
    }

    public String getSchemaDDLUser() {
        return schemaDDLUser;
    }

    public void setSchemaDDLUser(String schemaDDLUser) {
        this.schemaDDLUser = schemaDDLUser;
    }

    public String getSchemaDDLPassword() {
        return schemaDDLPassword;
    }

    public void setSchemaDDLPassword(String schemaDDLPassword) {
        this.schemaDDLPassword = schemaDDLPassword;
    }

    public String getSchemaReadUser() {
        return schemaReadUser;
    }

    public void setSchemaReadUser(String schemaReadUser) {
        this.schemaReadUser = schemaReadUser;
    }

    public String getSchemaReadPassword() {
        return schemaReadPassword;
    }

    public void setSchemaReadPassword(String schemaReadPassword) {
        this.schemaReadPassword = schemaReadPassword;
    }

    public String getSchemaReadWriteUser() {
        return schemaReadWriteUser;
    }

    public void setSchemaReadWriteUser(String schemaReadWriteUser) {
        this.schemaReadWriteUser = schemaReadWriteUser;
    }

    public String getSchemaReadWritePassword() {
        return schemaReadWritePassword;
    }

    public void setSchemaReadWritePassword(String schemaReadWritePassword) {
        this.schemaReadWritePassword = schemaReadWritePassword;
    }

    /**
     * Each user type reads its own field pair. MASTER and ALL_APP_DML_READ_WRITE read from the
     * nested DbServer, the other types from this object's schema fields.
     */
    public DbCredentials getDbCredentials(DbConnection.DbUserType userType) {
        if (userType == DbConnection.DbUserType.DDL) {
            return new DbCredentials(getSchemaDDLUser(), getSchemaDDLPassword());
        }
        if (userType == DbConnection.DbUserType.DML_READ) {
            return new DbCredentials(getSchemaReadUser(), getSchemaReadPassword());
        }
        if (userType == DbConnection.DbUserType.DML_READ_WRITE) {
            return new DbCredentials(getSchemaReadWriteUser(), getSchemaReadWritePassword());
        }
        if (userType == DbConnection.DbUserType.MASTER) {
            return new DbCredentials(getUserName(), getPassword());
        }
        if (userType == DbConnection.DbUserType.ALL_APP_DML_READ_WRITE) {
            return new DbCredentials(getAllAppSchemaDMLUser(), getAllAppSchemaDMLPassword());
        }
        // A null userType matches none of the identity checks above and ends here.
        throw new RuntimeException(String.format("%s userType is not supported", userType));
    }

    /**
     * The credentials object is read before the type is checked, so it must be non-null even when
     * the type would be rejected.
     */
    public void setDbCredentials(DbConnection.DbUserType userType, DbCredentials dbCredentials) {
        String userName = dbCredentials.userName;
        String password = dbCredentials.password;
        if (userType == DbConnection.DbUserType.DDL) {
            setSchemaDDLUser(userName);
            setSchemaDDLPassword(password);
        } else if (userType == DbConnection.DbUserType.DML_READ) {
            setSchemaReadUser(userName);
            setSchemaReadPassword(password);
        } else if (userType == DbConnection.DbUserType.DML_READ_WRITE) {
            setSchemaReadWriteUser(userName);
            setSchemaReadWritePassword(password);
        } else if (userType == DbConnection.DbUserType.MASTER) {
            setUserName(userName);
            setPassword(password);
        } else if (userType == DbConnection.DbUserType.ALL_APP_DML_READ_WRITE) {
            setAllAppSchemaDMLUser(userName);
            setAllAppSchemaDMLPassword(password);
        } else {
            throw new RuntimeException(String.format("%s userType is not supported", userType));
        }
    }

    public static enum DbType {
        PG;

        /**
         * Case-insensitive lookup by constant name. Unknown names throw IllegalArgumentException.
         */
        public static DbType forValue(String value) {
            return valueOf(value.toUpperCase());
        }

        @JsonValue
        public String toValue() {
            return name();
        }
    }

    ;

    /**
     * Chooses which login pair getDbCredentials and setDbCredentials read or write.
     */
    public static enum DbUserType {
        MASTER,
        DML_READ,
        DDL,
        DML_READ_WRITE,
        ALL_APP_DML_READ_WRITE;
    }

    /**
     * Controls how far down the URL path goes: the fixed postgres database, the configured
     * database, or the configured database plus currentSchema.
     */
    public enum ConnectionUrlLevel {
        SERVER,
        DATABASE,
        SCHEMA;
    }

    /**
     * Server-wide values that the outer class forwards to. It is private, so it is reached only
     * through those forwarding methods and toServerConfig.
     */
    private static class DbServer implements BaseCoreEntity {
        private String userName;
        private String password;
        private String allAppSchemaDMLUser;
        private String allAppSchemaDMLPassword;
        private String dbHostName;
        private String dbReadHostName;
        private String dbPort;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getAllAppSchemaDMLUser() {
            return allAppSchemaDMLUser;
        }

        public void setAllAppSchemaDMLUser(String allAppSchemaDMLUser) {
            this.allAppSchemaDMLUser = allAppSchemaDMLUser;
        }

        public String getAllAppSchemaDMLPassword() {
            return allAppSchemaDMLPassword;
        }

        public void setAllAppSchemaDMLPassword(String allAppSchemaDMLPassword) {
            this.allAppSchemaDMLPassword = allAppSchemaDMLPassword;
        }

        public String getDbHostName() {
            return dbHostName;
        }

        public void setDbHostName(String dbHostName) {
            this.dbHostName = dbHostName;
        }

        public String getDbReadHostName() {
            return dbReadHostName;
        }

        public void setDbReadHostName(String dbReadHostName) {
            this.dbReadHostName = dbReadHostName;
        }

        public String getDbPort() {
            return dbPort;
        }

        public void setDbPort(String dbPort) {
            this.dbPort = dbPort;
        }
    }

    /**
     * Immutable user/password pair that getDbCredentials returns and setDbCredentials takes.
     */
    public static class DbCredentials {
        final public String userName;
        final public String password;

        public DbCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    /**
     * One extra schema name and its place in the search list. The no-argument constructor and
     * setters allow it to be built by property binding.
     */
    public static class AccessibleSchema {

        private int accessOrder;
        private String accessibleSchemaName;

        public AccessibleSchema(int accessOrder, String accessibleSchemaName) {
            this.accessOrder = accessOrder;
            this.accessibleSchemaName = accessibleSchemaName;
        }

        public AccessibleSchema() {
        }

        public int getAccessOrder() {
            return accessOrder;
        }

        public void setAccessOrder(int accessOrder) {
            this.accessOrder = accessOrder;
        }

        public String getAccessibleSchemaName() {
            return accessibleSchemaName;
        }

        public void setAccessibleSchemaName(String accessibleSchemaName) {
            this.accessibleSchemaName = accessibleSchemaName;
        }

        /**
         * Only the name counts, so a Set keeps one entry per name. The name must be set before an
         * instance is compared or hashed, because both methods dereference it.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof AccessibleSchema)) {
                return false;
            }
            return (accessibleSchemaName.equals(((AccessibleSchema) obj).accessibleSchemaName));
        }

        @Override
        public int hashCode() {
            return accessibleSchemaName.hashCode();
        }
    }
}
