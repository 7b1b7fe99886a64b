package com.tellario.core.model;

/**
 * The session string of a principal, parsed: "zps_instance_consumerApp" for a user session,
 * "zpss_instance_consumerApp_swlhId" for a launcher host and "zpsa_instance_consumerApp_..." for an
 * application instance. "all" as instance or consumer app stands for all of them.
 */
public class PrincipalSession extends com.tellario.core.model.identity.PrincipalSession {

    public static final String ALL = "all";

    private final String prefixWithSeparator;
    private final String instanceCode;
    private final String consumerAppCode;
    private final String suffixCode;

    public PrincipalSession(String instanceCode, String consumerAppCode) {
        this(PREFIX_WITH_SEPARATOR, instanceCode, consumerAppCode, null);
    }

    public PrincipalSession(String instanceCode, String consumerAppCode, String swlhId) {
        this(SWLH_PREFIX_WITH_SEPARATOR, instanceCode, consumerAppCode, swlhId);
    }

    private PrincipalSession(String prefixWithSeparator, String instanceCode, String consumerAppCode, String suffixCode) {
        this.prefixWithSeparator = prefixWithSeparator;
        this.instanceCode = instanceCode;
        this.consumerAppCode = consumerAppCode;
        this.suffixCode = suffixCode;
    }

    /**
     * Throws IllegalArgumentException for a string that is not a session string, or that lacks the
     * swlh id of a launcher host session.
     */
    public static PrincipalSession parse(String sessionString) {
        if (!isSessionString(sessionString)) {
            throw new IllegalArgumentException("Not a session string: " + sessionString);
        }
        String[] parts = sessionString.split(SEPARATOR, 4);
        boolean isSWLH = SWLH_PREFIX.equals(parts[0]);
        if (parts.length < 3 || (isSWLH && parts.length < 4)) {
            throw new IllegalArgumentException("Incomplete session string: " + sessionString);
        }
        return new PrincipalSession(parts[0] + SEPARATOR, parts[1], parts[2], parts.length > 3 ? parts[3] : null);
    }

    /**
     * Parses the session string at path segment 2 of the base URL.
     */
    public static PrincipalSession parse(WebBaseUrl webBaseUrl) {
        return parse(webBaseUrl.getSessionString());
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getConsumerAppCode() {
        return consumerAppCode;
    }

    /**
     * Null unless this is a launcher host session.
     */
    public String getSwlhId() {
        return isSWLH() ? suffixCode : null;
    }

    public boolean isSWLH() {
        return SWLH_PREFIX_WITH_SEPARATOR.equals(prefixWithSeparator);
    }

    public boolean isInstanceForAll() {
        return ALL.equals(instanceCode);
    }

    public boolean isConsumerAppForAll() {
        return ALL.equals(consumerAppCode);
    }

    /**
     * The session string this session was parsed from or stands for.
     */
    @Override
    public String toString() {
        String sessionString = prefixWithSeparator + instanceCode + SEPARATOR + consumerAppCode;
        return suffixCode == null ? sessionString : sessionString + SEPARATOR + suffixCode;
    }
}
