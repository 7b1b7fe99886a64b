/*
 * Describes an array data type by its element type and by whether elements may be null. The
 * element type is kept either as a loaded object or, before loading, as a bare id. The id
 * accessors keep the two consistent.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.util.RandomString;

public class ArrayTypePersisted extends DataTypePersisted {

    public ArrayTypePersisted() {

    }
    public ArrayTypePersisted(Long id, DataTypePersisted elementType, boolean containsNull,
                              String name, Long displayContextId) {
        // Generates the entity code with RandomString.getRandomCode() and then delegates to the
        // full constructor.
        this(id, RandomString.getRandomCode(), elementType, containsNull, name, displayContextId);
    }

    public ArrayTypePersisted(Long id, String entityCode, DataTypePersisted elementType,
                              boolean containsNull, String name, Long displayContextId) {
        super(id, entityCode, name, displayContextId);
        this.elementType = elementType;
        this.containsNull = containsNull;

    }


    /**
     * Prefers the loaded element's id, so the stored elementTypeId is read only while elementType
     * is null.
     */
    public Long getElementTypeId() {
        if (this.getElementType() != null) {
            return this.getElementType().getId();
        } else {
            return this.elementTypeId;
        }
    }

    /**
     * Setting the same id that the loaded element already has does nothing. Any other id while an
     * element is loaded throws.
     */
    public void setElementTypeId(Long elementTypeId) {

        if (getElementType() != null && getElementType().getId().equals(elementTypeId)) {
            return;
        }

        if (this.getElementType() != null) {
            throw new IllegalStateException("Cannot use the setter when elementType is not null");
        }

        this.elementTypeId = elementTypeId;

    }

    private DataTypePersisted elementType;

    private boolean containsNull;

    private Long elementTypeId;

    public DataTypePersisted getElementType() {
        return elementType;
    }

    public void setElementType(DataTypePersisted elementType) {
        this.elementType = elementType;
    }

    public boolean isContainsNull() {
        return containsNull;
    }

    public void setContainsNull(boolean containsNull) {
        this.containsNull = containsNull;
    }
}
