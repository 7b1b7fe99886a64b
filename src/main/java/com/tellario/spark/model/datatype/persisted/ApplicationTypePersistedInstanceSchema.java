/*
 * Ties an application data type to an application group instance and to the database schemas made
 * for that pairing: a main schema and an optional custom extension schema. Each schema is held
 * both as an id and as a loaded object hidden from Jackson, which must be set before it is read.
 * The two schema getters enforce that order by throwing when an id is present but its object is
 * still missing.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.Entity;
import com.tellario.core.model.org.ApplicationInstance;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.DBSchema;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class ApplicationTypePersistedInstanceSchema extends Entity implements ApplicationInstance {

    /**
     * Relative paths to index.html entry pages; the second differs only by its agi-draft folder.
     */
    public static final String CUSTOM_APP_ENTRY_PATH = "app-web/agi/index.html";
    public static final String CUSTOM_APP_DRAFT_ENTRY_PATH = "app-web/agi-draft/index.html";


    private long applicationDataTypeId;

    private ApplicationTypePersisted applicationDataType;

    private long applicationGroupInstanceId;

    private ApplicationGroupInstance applicationGroupInstance;

    /**
     * Primitive long, so an unset id reads as 0. getApplicationDBSchema treats only values above 0
     * as requiring a loaded schema.
     */
    private long applicationDBSchemaId;


    private DBSchema applicationDBSchema;

    /**
     * Boxed, so it can be null. getCustomAppExtensionSchema treats null, 0 and negative values
     * alike.
     */
    private Long customAppExtensionSchemaId;

    private DBSchema customAppExtensionSchema;

    public ApplicationTypePersistedInstanceSchema() {
    }

    public ApplicationTypePersistedInstanceSchema(Long id, long applicationDataTypeId, long applicationGroupInstanceId,
                                                  long applicationDBSchemaId, Long customAppExtensionSchemaId) {
        super(id);
        this.applicationDataTypeId = applicationDataTypeId;
        this.applicationGroupInstanceId = applicationGroupInstanceId;
        this.applicationDBSchemaId = applicationDBSchemaId;
        this.customAppExtensionSchemaId = customAppExtensionSchemaId;
    }

    public long getApplicationDataTypeId() {
        return applicationDataTypeId;
    }

    public void setApplicationDataTypeId(long applicationDataTypeId) {
        this.applicationDataTypeId = applicationDataTypeId;
    }

    public long getApplicationDBSchemaId() {
        return applicationDBSchemaId;
    }

    public void setApplicationDBSchemaId(long applicationDBSchemaId) {
        this.applicationDBSchemaId = applicationDBSchemaId;
    }

    public long getApplicationGroupInstanceId() {
        return applicationGroupInstanceId;
    }

    public void setApplicationGroupInstanceId(long applicationGroupInstanceId) {
        this.applicationGroupInstanceId = applicationGroupInstanceId;
    }

    @JsonIgnore
    public DBSchema getApplicationDBSchema() {
        // An id of 0 or below returns the field as it is, possibly null. A positive id with no
        // loaded schema throws instead of returning null.
        if (this.getApplicationDBSchemaId() > 0L && applicationDBSchema==null) {
            throw new IllegalStateException("The property applicationDBSchema must be set before calling this method");
        }
        return applicationDBSchema;
    }

    @JsonIgnore
    public void setApplicationDBSchema(DBSchema applicationDBSchema) {
        this.applicationDBSchema = applicationDBSchema;
    }

    public Long getCustomAppExtensionSchemaId() {
        return customAppExtensionSchemaId;
    }

    public void setCustomAppExtensionSchemaId(Long customAppExtensionSchemaId) {
        this.customAppExtensionSchemaId = customAppExtensionSchemaId;
    }

    public ApplicationTypePersisted getApplicationDataType() {
        return applicationDataType;
    }

    public void setApplicationDataType(ApplicationTypePersisted applicationDataType) {
        this.applicationDataType = applicationDataType;
    }

    public ApplicationGroupInstance getApplicationGroupInstance() {
        return applicationGroupInstance;
    }

    public void setApplicationGroupInstance(ApplicationGroupInstance applicationGroupInstance) {
        this.applicationGroupInstance = applicationGroupInstance;
    }




    @JsonIgnore
    public DBSchema getCustomAppExtensionSchema() {
        // The null check comes first so the unboxing in the comparison cannot throw. A null, 0 or
        // negative id returns the field as it is; a positive id with nothing loaded throws.
        if (this.getCustomAppExtensionSchemaId() !=null && this.getCustomAppExtensionSchemaId() > 0L
                && customAppExtensionSchema==null) {
            throw new IllegalStateException("The property customAppExtensionSchema must be set before calling this method");
        }
        return customAppExtensionSchema;
    }

    @JsonIgnore
    public void setCustomAppExtensionSchema(DBSchema customAppExtensionSchema) {
        this.customAppExtensionSchema = customAppExtensionSchema;
    }


}
