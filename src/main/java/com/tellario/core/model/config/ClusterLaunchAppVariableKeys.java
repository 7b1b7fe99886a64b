/*
 * Holds public string constants; each constant's value is the key text shown in its Javadoc.
 */
package com.tellario.core.model.config;

/**
 * REMOTE_AGENT_AFFINITY_LABEL_KEY has the text "label", the same path that SWLHAffinity.fromConfig
 * reads for an affinity's label.
 */
public class ClusterLaunchAppVariableKeys {
    /**
     * swlhId
     */
    public static final String REMOTE_AGENT_ID_KEY = "swlhId";

    /**
     * rAgentToken
     */
    public static final String REMOTE_AGENT_CONFIG_KEY = "rAgentToken";

    /**
     * wBaseUrl
     */
    public static final String REMOTE_AGENT_WB_URL_CONFIG_KEY = "wBaseUrl";

    /**
     * encodedJwtToken
     */
    public static final String REMOTE_AGENT_URL_ENCODED_JWT_TOKEN = "encodedJwtToken";

    /**
     * label
     */
    public static final String REMOTE_AGENT_AFFINITY_LABEL_KEY = "label";

    /**
     * sparkHome
     */
    public static final String REMOTE_AGENT_SPARK_HOME_KEY = "sparkHome";

    /**
     * clusterConfig
     */
    public static final String REMOTE_AGENT_CLUSTER_CONFIG = "clusterConfig";

    /**
     * releaseNumber
     */
    public static final String REMOTE_AGENT_RELEASE_NUMBER = "releaseNumber";
}
