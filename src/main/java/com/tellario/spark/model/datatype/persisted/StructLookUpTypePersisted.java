/*
 * Lookup data type that points at another struct type, kept both as an id and as a resolved
 * object. The id comes from a constructor or setter; the object is filled in later by the
 * map-based setter, which finds that id among already loaded data types. Until then
 * getReferencedStructType returns null, so code that reads the referenced struct's fields needs
 * this resolution first.
 */
package com.tellario.spark.model.datatype.persisted;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * This could either be for a StructLookUp or a Multi-Select style thing
 * For multi-select, it would be interesting to enforce if one directly has a lookupType
 * while the other has a multi select type
 */
public class StructLookUpTypePersisted extends DataTypePersisted {

    private StructTypePersisted referencedStructType;
    private Long referencedStructTypeId;

    public StructLookUpTypePersisted() {
    }

    public StructLookUpTypePersisted(Long id, String entityCode, Long referencedStructTypeId, String name, Long displayContextId) {
        super(id, entityCode, name, displayContextId);
        this.referencedStructTypeId = referencedStructTypeId;
    }

    public StructLookUpTypePersisted(DataTypeDTO dataTypeDTO) {
        this(dataTypeDTO.getId(), dataTypeDTO.getEntityCode(), dataTypeDTO.getReferencedStructTypeId(), dataTypeDTO.getName(), (long) dataTypeDTO.getDisplayContextId());
    }

    public StructTypePersisted getReferencedStructType() {
        return referencedStructType;
    }

    public void setReferencedStructType(StructTypePersisted referencedStructType) {
        this.referencedStructType = referencedStructType;
    }

    public Long getReferencedStructTypeId() {
        return referencedStructTypeId;
    }

    public void setReferencedStructTypeId(Long referencedStructTypeId) {
        this.referencedStructTypeId = referencedStructTypeId;
    }

    @JsonIgnore
    public void setReferencedStructType(Map<Long, DataTypePersisted> dataTypePersistedById) {
        // If the id is missing from the map, nothing changes and any earlier referenced struct
        // type is kept.
        if (dataTypePersistedById.containsKey(getReferencedStructTypeId())) {
            DataTypePersisted dataTypePersisted = dataTypePersistedById.get(getReferencedStructTypeId());
            // Without assertions enabled, a non-struct entry fails at the cast below instead.
            assert dataTypePersisted instanceof StructTypePersisted;
            setReferencedStructType((StructTypePersisted) dataTypePersisted);
        }
    }
}
