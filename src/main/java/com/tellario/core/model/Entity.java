package com.tellario.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the persisted entities: an id and a soft-delete flag. Unknown JSON properties (such as
 * derived getters written by the other side) are ignored when binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Entity {

    private Long id;
    private boolean deleted;

    public Entity() {
    }

    public Entity(Long id) {
        this(id, false);
    }

    public Entity(Long id, boolean deleted) {
        this.id = id;
        this.deleted = deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
