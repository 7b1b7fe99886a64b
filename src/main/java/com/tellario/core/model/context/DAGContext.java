/*
 * Models a versioned DAG context with a name, description, image id, type and the ids of its
 * parent contexts. The constructors chain down to one that sets each field through its setter. The
 * int-based constructor first turns a numeric type code into a DAGContextType. Root and owned
 * status come from the type, and parent status from the parent id list. These derived flags carry
 * @JsonIgnore, so Jackson leaves them out of serialized output.
 */
package com.tellario.core.model.context;

import com.tellario.core.model.VersionedEntity;
import com.tellario.core.model.enrollment.EnrollmentEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class DAGContext extends VersionedEntity implements EnrollmentEntity {

    public static final String HIDDEN_DAG_FILTER_NAME = "___hidden___";

    public static final String DEFAULT_JOB_DEFINITION_IDENTIFY_PROPERTY = "IS_FOR_DEFAULT_JD";
    private String description;
    private Long imageId;

    private String Name;

    public DAGContext() {
    }

    /**
     * A code with no matching constant makes DAGContextType.valueOf return null, so the type is
     * stored as null.
     */
    public DAGContext(Long id, String name, String description, int dagContextType, Long imageId, boolean isDeleted) {
        this(id,name,description, DAGContextType.valueOf(dagContextType), imageId ,  isDeleted);
    }

    public DAGContext(Long id, String name, String description, DAGContextType dagContextType, Long imageId, boolean isDeleted)
    {
        super(id, isDeleted);
        setDescription(description);
        setName (name);
        setDagContextType(dagContextType);
        this.setImageId(imageId);
    }

    /**
     * Parent ids are stored as the list passed in, replacing the empty default. A null list makes
     * hasParents return false.
     */
    public DAGContext(final Long id, final String name, final String description, final DAGContextType dagContextType,
                      final Long imageId, final List<Long> parentContextIds, final boolean  isDeleted) {
        this(id, name, description, dagContextType, imageId, isDeleted);
        this.setParentContextIds(parentContextIds);
    }

    /**
     * Starts empty, so a context built by any other constructor has no parents until the list is
     * set.
     */
    private List<Long> parentContextIds = new ArrayList<>();

    private DAGContextType  dagContextType;

    /**
     * Gets the name.
     *
     * @return Value of name.
     */
    public String getName() {
        return Name;
    }

    /**
     * Sets new name.
     *
     * @param  name New value of name.
     */
    public void setName(String name) {
        Name = name;
    }

    public DAGContextType getDagContextType() {
        return dagContextType;
    }

    public void setDagContextType(DAGContextType dagContextType) {
        this.dagContextType = dagContextType;
    }

    /**
     * Exposes the type as its numeric code, e.g. PIPELINE gives 6. setDagContextTypeValue maps
     * back, so 6 restores PIPELINE.
     */
    public int getDagContextTypeValue() {
        return dagContextType.getValue();
    }

    public void setDagContextTypeValue(int dagContextType) {
        this.dagContextType = DAGContextType.valueOf(dagContextType);
    }

    @JsonIgnore
    public boolean isOwned() {
        return getDagContextType().isOwned();
    }

    @JsonIgnore
    public boolean isRoot() {
        return getDagContextType().isRoot();
    }

    /**
     * Treats a null list the same as an empty one.
     */
    @JsonIgnore
    public boolean hasParents() {
        if ( getParentContextIds() == null) {
            return false;
        }
        return getParentContextIds().size() !=0;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public List<Long> getParentContextIds() {
        return parentContextIds;
    }

    public void setParentContextIds(List<Long> parentContextIds) {
        this.parentContextIds = parentContextIds;
    }

    /**
     * Never returns null: an unset description reads as an empty string.
     */
    public String getDescription() {
        if(description == null) {
            return "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
