/*
 * Numeric codes for validation errors. ErrorCodes turns a code into its message by looking up the
 * StringResources key "ERROR_CODE_" followed by the decimal value, so each value here is what ties
 * a ValidationError to its text. Codes fall into a 1000 series and a 4000 series; since the key
 * depends only on the number, two constants with the same value would share one message.
 */
package com.tellario.core.model;

public class ErrorCodeConstants {
    /**
     * Alias of ValidationException's value, so this class covers every code while that number is
     * defined in one place; its value may fall outside both series.
     */
    public static final long UNKNOWN_ERROR_CODE = ValidationException.UNKNOWN_ERROR_CODE;
    /**
     * Passed to ErrorCodes.prepareException(VERSION_ALREADY_LOCKED, args), this resolves key
     * ERROR_CODE_1000, and the args go to StringResources.getString to fill the message.
     */
    public static final long VERSION_ALREADY_LOCKED = 1000;
    /**
     * Each literal-valued field is a compile-time constant that javac copies into the classes
     * using it, so changing a number takes effect only in classes recompiled afterwards.
     */
    public static final long USER_DOES_NOT_HAVE_LOCK_TO_SAVE = 1001;
    public static final long LAUNCHER_ON_SPARK_CLUSTER_ERRORED_OUT = 1002;
    public static final long DAG_CONTEXT_NOT_SET_FOR_VERSIONED_RESOURCE_PATH = 1003;
    public static final long SWLH_INSTANCE_LEVEL_STRATEGY_NOT_DEFINED = 1004;
    public static final long API_DEPRECATED = 1005;
    public static final long LAUNCHER_NOT_FOUND = 1006;
    public static final long LAUNCHER_NOT_ALIVE = 1007;
    public static final long INPUT_PARAMETER_NULL = 1008;
    public static final long EX_MESSAGE_VERSION_TAG_NOT_AVAILABLE = 1009;
    public static final long EX_MESSAGE_RELEASE_TAG_NOT_MODIFIABLE = 1010;
    public static final long GLOBAL_SAAS_REMOTE_AGENT_CONFIG_NOT_DEFINED = 1011;
    public static final long ASSET_LOCK_NOT_ALLOWED = 1012;
    public static final long ASSET_CHILD_CREATION_NOT_ALLOWED = 1013;
    public static final long ASSET_INSTANCE_SUBSCRIPTION_ONLY_AVAILABLE = 1014;
    public static final long NO_ROOT_CONTEXT_IN_ASSET_TO_SUBSCRIBE = 1015;
    public static final long ASSET_SUBSCRIPTION_RELEASE_ONLY = 1016;
    public static final long ENV_VARIABLES_PATH_NOT_SET = 1017;
    public static final long ONLY_DRAFT_CAN_BE_COMMITTED = 1018;
    public static final long JOB_SUBMIT_ONLY_FOR_MAIN_VERSION = 1019;
    public static final long MORE_THAN_ONE_AGENT_FOUND = 1020;
    public static final long SWLH_INVALID_STATUS = 1021;
    /**
     * These two equal CoreErrorCodes' constants, so either class reaches keys ERROR_CODE_1022 and
     * ERROR_CODE_1023; changing one class alone would point the two names at different messages.
     */
    public static final long WS_CONNECTION_TO_ROUTE_IS_CLOSED = 1022;
    public static final long WS_CONNECTION_ROUTE_NOT_FOUND = 1023;
    public static final long AFFINITY_CONFIG_MISSING = 1024;
    public static final long AFFINITY_TYPE_NOT_SUPPORTED = 1025;
    public static final long SWLH_HEARTBEAT_NOT_RECEIVED = 1026;
    public static final long SWLH_IS_STARTING = 1027;
    public static final long VERSION_CACHE_NOT_READY = 1028;
    public static final long REMOTE_FILTER_NOT_COPIED_YET = 1029;
    public static final long EXCEL_BLOB_CODES_NOT_COPIED_YET = 1030;
    public static final long DAG_CONTEXT_MUST_BE_EMPTY_TO_HIDE = 1031;
    public static final long REMOVED_FILTERS_ARE_STILL_REFERRED = 1032;
    public static final long NOTHING_TO_UNSUBSCRIBE = 1033;
    public static final long ONLY_PIPELINE_SUPPORTED_IN_CREATE_PIPELINE = 1034;
    public static final long REMOTE_AGENT_WITH_LABEL_NOT_FOUND = 1035;
    public static final long AGI_ALREADY_AT_LATEST_VERSION = 1036;
    public static final long DRAFT_AGI_VERSIONS_CANNOT_BE_DEPLOYED = 1037;
    public static final long ONLY_ATOMIC_DATATYPE_WITH_WEB_COMP = 1038;
    public static final long ONLY_FORM_INPUTS_CAN_HAVE_DATA_TYPE = 1039;
    public static final long HTML_WEB_COMP_DRAFT_ALREADY_EXISTS = 1040;
    public static final long HTML_WEB_COMP_EXISTING_NOT_FOUND = 1041;
    public static final long REFERRED_DAG_CONTEXT_CANNOT_BE_REMOVED = 1042;
    public static final long DAG_CONTEXT_DOESNT_EXIST = 1043;
    public static final long ONLY_OWNED_CAN_BE_DELETED = 1044;
    public static final long REFERRED_DATA_TYPE_CANNOT_BE_REMOVED = 1045;
    public static final long DEPLOYED_ROOT_DAG_CONTEXT_CANNOT_BE_REMOVED = 1046;
    /**
     * The 1000 series runs from 1000 to here, 1047, with no gaps.
     */
    public static final long AGENT_TOKEN_EXPIRED = 1047;


    /**
     * The 4000 series starts at 4001, giving key ERROR_CODE_4001, and is not contiguous;
     * renumbering an existing constant to close a gap would change which message key it reads.
     */
    public static final long CONNECTION_TYPE_KEY_NOT_FOUND = 4001;
    public static final long ONLY_ONE_SOLUTION_COMPONENT_PER_ROOT_DAG_CONTEXT = 4002;
    public static final long ROOT_DAG_CONTEXT_ID_CANNOT_BE_UPDATED_FOR_SOLUTION_COMPONENT = 4003;

    public static final long DATA_TYPE_NAME_CANNOT_END_WITH_DELETED = 4004;

    /**
     * 4005 is skipped; from 4006 the values run without gaps up to 4033.
     */
    public static final long APP_OBJECT_DATA_SOURCE_STRUCT_TYPE_NOT_PROVIDED = 4006;
    public static final long APP_OBJECT_DATA_SOURCE_APPLICATION_TYPE_NOT_PROVIDED = 4007;
    public static final long APP_OBJECT_DATA_SOURCE_APP_GROUP_NOT_PROVIDED = 4008;

    /**
     * Duplicate and invalid name cases are paired for structs (4009, 4010) and fields (4011,
     * 4012).
     */
    public static final long STRUCT_NAME_DUPLICATE = 4009;
    public static final long STRUCT_NAME_NOT_VALID = 4010;
    public static final long FIELD_NAME_DUPLICATE = 4011;
    public static final long FIELD_NAME_NOT_VALID = 4012;

    public static final long STRUCT_API_NAME_CANNOT_BE_THE_SAME_AS_STRUCT = 4013;
    public static final long STRUCT_API_NAME_NOT_VALID = 4014;

    public static final long STRUCT_API_NAME_DUPLICATE = 4015;

    public static final long STRUCT_ID_IS_MANDATORY = 4016;
    public static final long STRUCT_EXTERNAL_ID_IS_MANDATORY = 4017;

    public static final long APPLICATION_NAME_DUPLICATE = 4018;

    public static final long APP_TYPE_NAME_NOT_VALID = 4019;

    public static final long CUSTOM_APP_NOT_UPLOADED = 4020;
    public static final long FILE_EXTENSION_NOT_PROVIDED_IN_ZIP = 4021;
    public static final long EXTENSION_NOT_SUPPORTED_IN_ZIP = 4022;

    public static final long ONLY_PREVIEW_INSTANCES_DEV_PIPELINE = 4023;
    public static final long DEFAULT_DEV_PIPELINE_PREVIEW_ALREADY_EXISTS = 4024;
    public static final long AGI_UPGRADE_TARGET_DOES_NOT_MATCH_WITH_AGI_PROPERTY = 4025;

    public static final long APP_EXT_DEV_INSTANCE_ALREADY_EXISTS = 4026;
    public static final long JSON_PATH_VARIABLE_NOT_FOUND = 4027;
    public static final long JSON_PATH_DOES_NOT_RESOLVE_TO_TEXT = 4028;
    public static final long JAR_FLOW_FILTER_CUSTOM_CLASS_CONSTRUCTOR_NOT_FOUND = 4029;
    public static final long JAR_FLOW_FILTER_CUSTOM_CLASS_METHOD_NOT_FOUND = 4030;
    public static final long JAR_FLOW_FILTER_CUSTOM_CLASS_NOT_FOUND = 4031;
    public static final long CURRENT_AGI_NOT_FOUND_FOR_AG = 4032;
    /**
     * Last value before the jump: 4033 is followed by 4044, leaving 4034 through 4043 unassigned
     * in this class.
     */
    public static final long DEPLOYED_APP_INSTANCE_NOT_FOUND = 4033;



    /**
     * Numbering resumes at 4044 and runs contiguously to 4056.
     */
    public static final long SYSTEM_GENERATED_FIELD_NAME = 4044;
    public static final long CANNOT_DOWNGRADE_TO_OLDER_RELEASE = 4045;
    public static final long ASSET_PUBLICATION_ALREADY_EXISTS = 4046;
    public static final long ONLY_PROJECT_RELEASES_CAN_BE_PUBLISHED = 4047;
    public static final long ASSET_SUBSCRIBED_FROM_MARKETPLACE_CANNOT_BE_MODIFIED = 4048;
    public static final long ONLY_ONE_SOLUTION_PACKAGE_INSTANCE_CAN_BE_MAPPED_TO_THE_SAME_ENVIRONMENT = 4049;
    public static final long APP_GROUP_INSTANCE_NOT_MAPPED_TO_ENVIRONMENT = 4050;
    public static final long DATA_PROJECT_ALREADY_MAPPED_TO_ENVIRONMENT = 4051;
    public static final long APPLICATION_GROUP_ALREADY_MAPPED_TO_ENVIRONMENT = 4052;
    public static final long PROJECT_REFERENCED_IN_SP_CANNOT_BE_REMOVED = 4053;
    public static final long ASSET_COMPONENT_OVERLAP_ERROR = 4054;
    public static final long DATA_PROJECT_CANNOT_BE_PROXIED_TO = 4055;
    public static final long PROXY_TO_ANOTHER_PROXY_MAPPING_IS_FORBIDDEN = 4056;

}
