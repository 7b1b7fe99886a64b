/*
 * One stored value for a connection field. It links a connection id to a ConnectionTypeField id
 * and holds the string value, and it can carry the loaded field definition. getUniqueKey joins the
 * two ids into one string key.
 */
package com.tellario.spark.model.connection;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.MessageFormat;

public class DataConnectionField extends Entity {

    private long connectionId;
    private long connectionTypeFieldId;
    private String connectionFieldValue;

    /**
     * Optional loaded definition that is null until set. It is stored separately from
     * connectionTypeFieldId, and nothing checks that the two match.
     */
    private ConnectionTypeField connectionTypeField;

    public DataConnectionField() {}

    public DataConnectionField(Long id, long connectionId, long connectionTypeFieldId, String connectionFieldValue) {
        super(id);
        this.connectionId = connectionId;
        this.connectionTypeFieldId = connectionTypeFieldId;
        this.connectionFieldValue = connectionFieldValue;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    public long getConnectionTypeFieldId() {
        return connectionTypeFieldId;
    }

    public void setConnectionTypeFieldId(long connectionTypeFieldId) {
        this.connectionTypeFieldId = connectionTypeFieldId;
    }

    public String getConnectionFieldValue() {
        return connectionFieldValue;
    }

    public void setConnectionFieldValue(String connectionFieldValue) {
        this.connectionFieldValue = connectionFieldValue;
    }

    public ConnectionTypeField getConnectionTypeField() {
        return connectionTypeField;
    }

    public void setConnectionTypeField(ConnectionTypeField connectionTypeField) {
        this.connectionTypeField = connectionTypeField;
    }

    /**
     * Joins connection id and field id with "~". The "#" pattern suppresses grouping, so 1500 and
     * 7 give "1500~7" rather than "1,500~7". Both ids are primitives, so the key never contains
     * null.
     */
    @JsonIgnore
    public String getUniqueKey() {
        return MessageFormat.format("{0,number,#}~{1,number,#}", getConnectionId(), getConnectionTypeFieldId());
    }

}
