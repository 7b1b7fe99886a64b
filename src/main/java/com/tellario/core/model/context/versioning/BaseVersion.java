/*
 * Defines the abstract base for version entities: subclasses report the version tag id, DAG
 * context id, creator and release or draft status. It also gathers shared string constants for
 * request paths, query parameter names and GraphQL operation types. A nested holder keeps numeric
 * error codes.
 */
package com.tellario.core.model.context.versioning;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base class for versions.
 */

public abstract class BaseVersion extends Entity {

    public static final String DRAFT_CREATE_VERSION_PATH = "/create-draft-version";
    public static final String CREATE_MAIN_VERSION_PATH = "/create-main-version";
    /**
     * Query parameter for raw version id based access.
     */
    public static final String QUERY_PARAM_FOR_RAW_VERSION_ID_BASED_ACCESS = "_versionId";
    /**
     * Names of query parameters, given as the literal strings shown.
     */
    public static final String QUERY_PARAM_FOR_AGI_ID = "applicationGroupInstanceId";
    public static final String QUERY_PARAM_FOR_ROOT_DAG_CONTEXT_ID = "dagContextId";
    public static final String QUERY_PARAM_FOR_VERSION_TAG_ID = "versionTagId";
    public static final String QUERY_PARAM_DEFAULT_FOR_DISPLAY_CONTEXT_ID_CHECK_LOCK = "displayContextId";
    public static final String TRUNK_FLAG = "isTrunk";
    public static final String QUERY_PARAM_BITEMPORAL_PROPS = "biTemporalProps";
    public static final String QUERY_PARAM_TIME_LABEL_PROP = "timeLabel";
    public static final String QUERY_PARAM_CURRENTLY_EXECUTING_JOB_ID = "currentJobId";

    /**
     * A key name plus the two operation type strings, mutation and query.
     */
    public static final String GRAPHQL_OP_TYPE = "graphqlOpType";
    public static final String GRAPHQL_MUTATION_TYPE = "mutation";
    public static final String GRAPHQL_QUERY_TYPE = "query";

    /**
     * Holds long error-code constants only; no two share a value.
     */
    public static class VersionErrorCodeConstants {
        public static final long EX_MESSAGE_VERSION_TAG_NOT_AVAILABLE = 1009;
        public static final long DAG_CONTEXT_NOT_SET_FOR_VERSIONED_RESOURCE_PATH = 1003;
        public static final long EX_MESSAGE_RELEASE_TAG_NOT_MODIFIABLE = 1010;
        public static final long USER_DOES_NOT_HAVE_LOCK_TO_SAVE = 1001;
    }

    public BaseVersion() {
    }

    /**
     * Hands the version id to the Entity constructor.
     */
    public BaseVersion(final Long versionId) {
        super (versionId );
    }

    public abstract Long getVersionTagId();
    /**
     * getVersionTagId and getCreatedByUserId return Long and may be null. This returns a primitive
     * long, so it always yields a value.
     */
    public abstract long getDagContextId();
    public abstract boolean isRelease();

    public abstract Long getCreatedByUserId();

    @JsonIgnore
    public abstract boolean isDraft();
}
