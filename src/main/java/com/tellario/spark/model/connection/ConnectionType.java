/*
 * Describes one kind of data connection: its key, display name and order, optional image id, Spark
 * format string and description. It also owns the ordered list of ConnectionTypeField definitions
 * that make up its form. DataConnection refers to a type by id and can also hold the loaded
 * ConnectionType object.
 */
package com.tellario.spark.model.connection;

import com.tellario.core.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class ConnectionType extends Entity {

    private String connectionKey;
    private float displayOrder;
    private String displayName;
    /**
     * Boxed, so it can be null when the type has no image.
     */
    private Long imageId;
    private String sparkFormat;
    private String description;

    /**
     * Starts as an empty list so the getter returns non-null on a new object. The full constructor
     * does not fill it; fields must be added through the getter's list or the setter.
     */
    private List<ConnectionTypeField> connectionTypeFields = new ArrayList<>();;

    public ConnectionType() {}

    public ConnectionType(Long id, String connectionKey, float displayOrder, String displayName, Long imageId, String sparkFormat,
                          String description
    ) {
        super(id);
        this.connectionKey = connectionKey;
        this.displayOrder = displayOrder;
        this.displayName = displayName;
        this.imageId = imageId;
        this.sparkFormat = sparkFormat;
        this.description = description;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    public float getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(float displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public String getSparkFormat() {
        return sparkFormat;
    }

    public void setSparkFormat(String sparkFormat) {
        this.sparkFormat = sparkFormat;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list itself, so callers that add to it change this object.
     */
    public List<ConnectionTypeField> getConnectionTypeFields() {
        return connectionTypeFields;
    }

    /**
     * Stores the given reference as is; passing null makes the getter return null.
     */
    public void setConnectionTypeFields(List<ConnectionTypeField> connectionTypeFields) {
        this.connectionTypeFields = connectionTypeFields;
    }

}
