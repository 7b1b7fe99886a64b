/*
 * Defines one input field of a connection type's form: key name, component type, label, default
 * value, validation string, display scope and display order. It is tied to its type by
 * connectionTypeId. Display scope is held as an enum but exposed to JSON as an int through the
 * DisplayScopeValue accessors, while the enum accessors are hidden from JSON. DataConnectionField
 * values point at these definitions by id.
 */
package com.tellario.spark.model.connection;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.MessageFormat;

public class ConnectionTypeField extends Entity {

    private Long connectionTypeId;
    private ConnectionTypeFieldDisplayScope displayScope;
    private float displayOrder;
    private String keyName;
    private String componentType;
    private String defaultLabel;
    private String defaultValue;
    private String validations;

    public ConnectionTypeField() {}

    /**
     * The int scope goes through ConnectionTypeFieldDisplayScope.valueOf(int), so 1 gives GLOBAL,
     * 2 gives FILTER and any other code leaves the scope null.
     */
    public ConnectionTypeField(Long id, Long connectionTypeId, int displayScope, float displayOrder, String keyName, String componentType,
                               String defaultLabel, String defaultValue,
                               String validations) {
        super(id);
        this.connectionTypeId = connectionTypeId;
        this.componentType = componentType;
        setDisplayScopeValue(displayScope);
        this.displayOrder = displayOrder;
        this.keyName = keyName;
        this.defaultLabel = defaultLabel;
        this.defaultValue = defaultValue;
        this.validations = validations;
    }

    public Long getConnectionTypeId() {
        return connectionTypeId;
    }

    public void setConnectionTypeId(Long connectionTypeId) {
        this.connectionTypeId = connectionTypeId;
    }

    /**
     * Calls getValue on the stored enum, so it requires a non-null scope.
     */
    public int getDisplayScopeValue() {
        return getDisplayScope().getValue();
    }

    /**
     * This is the path JSON uses to set the scope, since the enum setter below is hidden from
     * serialization.
     */
    public void setDisplayScopeValue(int value) {
        setDisplayScope(ConnectionTypeFieldDisplayScope.valueOf(value));
    }

    @JsonIgnore
    public ConnectionTypeFieldDisplayScope getDisplayScope() {
        return displayScope;
    }

    @JsonIgnore
    public void setDisplayScope(ConnectionTypeFieldDisplayScope displayScope) {
        this.displayScope = displayScope;
    }

    public float getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(float displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getDefaultLabel() {
        return defaultLabel;
    }

    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValidations() {
        return validations;
    }

    public void setValidations(String validations) {
        this.validations = validations;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    /**
     * Combines the type id and key name with "~". The "#" pattern prints the number without locale
     * grouping, so type 12345 and key "host" give "12345~host" rather than "12,345~host".
     */
    @JsonIgnore
    public String getUniqueKey() {
        return MessageFormat.format("{0,number,#}~{1}", getConnectionTypeId(), getKeyName());
    }

}
