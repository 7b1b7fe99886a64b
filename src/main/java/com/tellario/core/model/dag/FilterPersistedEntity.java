/*
 * Holds the persisted fields of a filter: a name, a type, free-form options text, the display
 * context it belongs to and an optional schema given by id and as JSON text. The id itself is kept
 * by the Entity base class. It is a plain mutable bean: every field is set through a constructor
 * or a setter, and nothing is validated.
 */
package com.tellario.core.model.dag;

import com.tellario.core.model.Entity;

public class FilterPersistedEntity extends Entity {

    private String name;
    private String type;
    private String options;
    private Long displayContextId;
    /**
     * Starts as an empty string rather than null. No constructor sets it, so it stays empty until
     * setDisplayContextName is called.
     */
    private String displayContextName =  "";
    private Long schemaId = null;
    private String schemaAsJson = null;

    public FilterPersistedEntity() {
        super();
    }

    public FilterPersistedEntity(Long id, String name,
                                 String type, Long displayContextId) {
        // Delegates to the full constructor with options, schemaId and schemaAsJson all null.
        this(id, name, type, null, displayContextId, null, null);
    }

    public FilterPersistedEntity(Long id, String name,
                                 String type, String options,
                                 Long displayContextId, Long schemaId, String schemaAsJson) {
        // The id goes to Entity, and displayContextName keeps its empty default.
        super(id);
        this.name = name;
        this.type = type;
        this.options = options;
        this.displayContextId = displayContextId;
        this.schemaId = schemaId;
        this.schemaAsJson = schemaAsJson;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Long getDisplayContextId() {
        return displayContextId;
    }

    public void setDisplayContextId(Long displayContextId) {
        this.displayContextId = displayContextId;
    }

    public String getDisplayContextName() {
        return displayContextName;
    }

    public void setDisplayContextName(String displayContextName) {
        this.displayContextName = displayContextName;
    }

    public Long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    public String getSchemaAsJson() {
        return schemaAsJson;
    }

    public void setSchemaAsJson(String schemaAsJson) {
        this.schemaAsJson = schemaAsJson;
    }
}
