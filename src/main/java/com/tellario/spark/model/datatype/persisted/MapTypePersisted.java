/*
 * Persisted map type that holds its key and value types as direct object references plus a flag
 * saying whether map values may be null. The shorter constructor generates a random entity code
 * and delegates to the full one, whose superclass call fixes the enum kind from the class.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.util.RandomString;

import org.apache.commons.lang3.NotImplementedException;

public class MapTypePersisted extends DataTypePersisted {

    private DataTypePersisted keyType;
    private DataTypePersisted valueType;
    /**
     * True when entries may have a null value.
     */
    private boolean valueContainsNull;

    public MapTypePersisted() {
    }

    public MapTypePersisted(Long id, DataTypePersisted keyType, DataTypePersisted valueType, String name, boolean valueContainsNull, Long displayContextId) {
        // Each call yields a new random code, so two maps built this way with equal arguments
        // still differ in entityCode.
        this(id, RandomString.getRandomCode(), keyType, valueType, name, valueContainsNull, displayContextId);
    }

    public MapTypePersisted(Long id, String entityCode,  DataTypePersisted keyType, DataTypePersisted valueType, String name, boolean valueContainsNull, Long displayContextId) {
        // The superclass derives the MAP kind and atomic flag from this class.
        super(id, entityCode, name, displayContextId);
        this.keyType = keyType;
        this.valueType = valueType;
        this.valueContainsNull = valueContainsNull;
    }

    public Long getKeyTypeId() {
        throw new NotImplementedException("");
    }

    public DataTypePersisted getKeyType() {
        return keyType;
    }

    public void setKeyType(DataTypePersisted keyType) {
        this.keyType = keyType;
    }

    public Long getValueTypeId() {
        throw new NotImplementedException("");
    }

    public DataTypePersisted getValueType() {
        return valueType;
    }

    public void setValueType(DataTypePersisted valueType) {
        this.valueType = valueType;
    }

    public boolean isValueContainsNull() {
        return valueContainsNull;
    }

    public void setValueContainsNull(boolean valueContainsNull) {
        this.valueContainsNull = valueContainsNull;
    }
}
