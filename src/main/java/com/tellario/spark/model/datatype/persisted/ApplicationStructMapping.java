/*
 * Links an application data type to one struct data type it contains. It carries both the numeric
 * ids and the resolved objects that are filled in after loading. The ids come first, from the
 * constructor or the setters. ApplicationTypePersisted.setApplicationStructRelationships later
 * attaches the struct object and points the mapping back at its owning application.
 */
package com.tellario.spark.model.datatype.persisted;

import com.tellario.core.model.VersionedEntity;
import com.tellario.core.model.context.DAGContext;

public class ApplicationStructMapping extends VersionedEntity {

    /**
     * Boxed, so it may be null, unlike structDataTypeId, which reads 0 when unset.
     */
    private Long partOfApplicationDataTypeId;

    private long structDataTypeId;

    /**
     * Stays null until it is resolved from structDataTypeId; getContainedStructById returns this
     * object.
     */
    private StructTypePersisted structDataType;

    private ApplicationTypePersisted partOfApplicationDataType;

    private String navigationName;

    private String recordName;

    private Long navigationDisplayContextId;

    private DAGContext navigationDisplayContext;

    public ApplicationStructMapping() {
    }

    public ApplicationStructMapping(Long id, Long partOfApplicationDataTypeId, long structDataTypeId) {
        super(id);
        this.partOfApplicationDataTypeId = partOfApplicationDataTypeId;
        this.structDataTypeId = structDataTypeId;
    }

    public Long getPartOfApplicationDataTypeId() {
        return partOfApplicationDataTypeId;
    }

    public void setPartOfApplicationDataTypeId(Long partOfApplicationDataTypeId) {
        this.partOfApplicationDataTypeId = partOfApplicationDataTypeId;
    }

    public long getStructDataTypeId() {
        return structDataTypeId;
    }

    public void setStructDataTypeId(long structDataTypeId) {
        this.structDataTypeId = structDataTypeId;
    }


    public StructTypePersisted getStructDataType() {
        return structDataType;
    }

    public void setStructDataType(StructTypePersisted structDataType) {
        this.structDataType = structDataType;
    }

    public ApplicationTypePersisted getPartOfApplicationDataType() {
        return partOfApplicationDataType;
    }

    public void setPartOfApplicationDataType(ApplicationTypePersisted partOfApplicationDataType) {
        this.partOfApplicationDataType = partOfApplicationDataType;
    }
}
