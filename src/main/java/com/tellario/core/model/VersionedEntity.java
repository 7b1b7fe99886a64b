/*
 * An abstract Entity subtype that adds a mutable entity code to the id and deleted flag that
 * Entity's constructors take.
 */
package com.tellario.core.model;

/**
 * Version Enabled Entities extend this class
 */
public abstract class VersionedEntity extends Entity {

    private String entityCode;

    public VersionedEntity() {
        super();
    }

    public VersionedEntity(Long id) {
        super(id);
    }

    public VersionedEntity(Long id, boolean isDeleted) {
        // This constructor sets the entity code to an empty string, while the no-argument and
        // id-only constructors leave it null.
        this(id, "", isDeleted);
    }

    public VersionedEntity(Long id, String entityCode) {
        this(id, entityCode, false);
    }

    public VersionedEntity(Long id, String entityCode, boolean isDeleted) {
        super(id, isDeleted);
        this.entityCode = entityCode;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }
}
