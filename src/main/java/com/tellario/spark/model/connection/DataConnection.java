/*
 * A configured data connection: a name, a key, an owning instance id and the id of its
 * ConnectionType. It can also carry the loaded type object and the list of DataConnectionField
 * values. The full constructor sets only the scalar fields, so the type object and field values
 * are attached later through setters.
 */
package com.tellario.spark.model.connection;

import com.tellario.core.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class DataConnection extends Entity {

    private long connectionTypeId;
    private String name;
    /**
     * Null until set, and it is set independently of connectionTypeId; nothing here keeps the two
     * consistent.
     */
    private ConnectionType connectionType;
    /**
     * Starts empty so the getter is non-null on new objects. The getter exposes this same list,
     * and the setter replaces the reference.
     */
    private List<DataConnectionField> connectionFields = new ArrayList<>();
    private String connectionKey;
    private long instanceId;

    public DataConnection() {}

    public DataConnection(Long id, long connectionTypeId, String name, String connectionKey, long instanceId) {
        super(id);
        this.connectionTypeId = connectionTypeId;
        this.name = name;
        this.connectionKey = connectionKey;
        this.instanceId = instanceId;
    }

    public long getConnectionTypeId() {
        return connectionTypeId;
    }

    public void setConnectionTypeId(long connectionTypeId) {
        this.connectionTypeId = connectionTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DataConnectionField> getConnectionFields() {
        return connectionFields;
    }

    public void setConnectionFields(List<DataConnectionField> connectionFields) {
        this.connectionFields = connectionFields;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

}
