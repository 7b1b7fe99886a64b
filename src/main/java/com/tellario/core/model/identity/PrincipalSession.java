/*
 * Recognises session strings by their prefix; the class holds no state, only the prefix constants
 * and one test.
 */
package com.tellario.core.model.identity;

public class PrincipalSession {

    public static final String SEPARATOR = "_";
    public static final String PREFIX_WITH_SEPARATOR = "zps" + SEPARATOR;
    public static final String SWLH_PREFIX = "zpss";
    public static final String AGI_PREFIX = "zpsa";
    public static final String SWLH_PREFIX_WITH_SEPARATOR = SWLH_PREFIX + SEPARATOR;
    public static final String APP_INSTANCE_PREFIX_WITH_SEPARATOR = AGI_PREFIX + SEPARATOR;

    /**
     * Accepts the "zps_", "zpss_" and "zpsa_" prefixes; "zpss_" is listed separately because it
     * does not start with "zps_".
     */
    public static boolean isSessionString(String sessionString){
        return sessionString.startsWith(PrincipalSession.PREFIX_WITH_SEPARATOR) ||
            sessionString.startsWith(SWLH_PREFIX_WITH_SEPARATOR) ||
            sessionString.startsWith(APP_INSTANCE_PREFIX_WITH_SEPARATOR);
    }


}
