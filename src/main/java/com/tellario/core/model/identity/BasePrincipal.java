/*
 * Defines the principal contract and a per-thread slot that holds the current principal.
 * Implementations supply a generic property store and roles. The default methods read typed values
 * (user, tenant, instance, consumer app, locale, time zone and time label) from that store under
 * fixed keys, and return null or a fixed default when a key is absent. The store must therefore
 * hold values of the expected types under those keys before these getters are called.
 */
package com.tellario.core.model.identity;

import com.tellario.core.model.PrincipalSession;
import com.tellario.core.model.User;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.tellario.core.model.org.ConsumerApp;
import com.tellario.core.model.org.ConsumerAppType;
import com.tellario.core.model.org.Instance;
import com.tellario.core.model.org.SWLHStrategy;
import com.tellario.core.model.org.Tenant;
import com.typesafe.config.Config;

import java.security.Principal;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Locale;

public interface BasePrincipal extends Principal {
    public static final String CURRENT_LOCALE_KEY = "current_principal_locale";

    /**
     * Implicitly public static final. Because withInitial returns null, getCurrent gives null on
     * any thread where nothing was set.
     */
    ThreadLocal<BasePrincipal> currentPrincipalThreadLocal = ThreadLocal.withInitial(() -> null);

    static void setCurrentPrincipal(final BasePrincipal currentPrincipal) {
        currentPrincipalThreadLocal.set(currentPrincipal);
    }

    /**
     * Clearing matters on pooled threads, where a principal left behind would be seen by the next
     * task run on the same thread.
     */
    static void removeCurrentPrincipal() {
        currentPrincipalThreadLocal.remove();
    }


    static BasePrincipal getCurrent() {
        return currentPrincipalThreadLocal.get();
    }

    public static final String CURRENT_EXECUTING_JOB_MESSAGE_KEY = "CURRENT_EXECUTING_JOB";
    public static final String PIPELINE_CONF_AS_TABLE_ROWS = "CURRENT_PIPELINE_CONF_AS_TABLE_ROWS";
    public static final String VERSIONED_ACCESS_TYPE_KEY = "VersionedAccessType";
    public static final String URL_PARAM_PRINCIPAL_CONFIG = "URL_PARAM_PRINCIPAL_CONFIG";

    public static final String CURRENT_EXECUTION_WEB_OR_AGENT_KEY = "CURRENT_EXECUTION_WEB_OR_AGENT_KEY";

    public static final String AGI_SCENARIO_ENABLED = "AGI_SCENARIO_ENABLED";

    public static final String IS_GRAPHQL_MUTATION = "IS_GRAPHQL_MUTATION";

    public static final String BITEMPORAL_PROPS = "BITEMPORAL_PROPS";
    public static final String TIME_LABEL_STANDARD = "standard";
    public static final String TIME_LABEL = "TIME_LABEL";
    public static final String OPERATING_TIMEZONE = "OPERATING_TIMEZONE";
    public static final String VERSION_ON_TIMELINE = "VERSION_ON_TIMELINE";

    static final Locale DEFAULT_LOCALE = Locale.US;

    static final ZoneId DEFAULT_ZONE = ZoneId.of("America/New_York");

    /**
     * Presence is checked by name before the cast, so an absent key gives null instead of an
     * error.
     */
    default WebBaseUrl getWebBaseUrl() {
        if (!hasProperty("zsaws.webBaseUrl")) {
            return null;
        }
        return (WebBaseUrl) getProperty("zsaws.webBaseUrl");
    }

    Object getProperty(String name);

    void setProperty(String name, Object value);

    void removeProperty(String name);

    Collection<String> getPropertyNames();

    /**
     * Tests key presence only, so a key stored with a null value still counts as present.
     */
    default boolean hasProperty(String propertyName) {
        return getPropertyNames().contains(propertyName);
    }

    /**
     * Falls back to Locale.US. The same pattern gives America/New_York for the zone and "standard"
     * for the time label.
     */
    default Locale getLocale() {
        if (hasProperty(CURRENT_LOCALE_KEY)) {
            return (Locale) getProperty(CURRENT_LOCALE_KEY);
        }
        return DEFAULT_LOCALE;
    }

    default ZoneId getOperatingTimeZone() {
        if (hasProperty(OPERATING_TIMEZONE)) {
            return (ZoneId) getProperty(OPERATING_TIMEZONE);
        }
        return DEFAULT_ZONE;
    }

    default String getTimeLabel() {
        if (hasProperty(TIME_LABEL)) {
            return (String) getProperty(TIME_LABEL);
        }
        return TIME_LABEL_STANDARD; // By default point to standard
    }


    /**
     * Plain cast: a current principal that is not an SWLHPrincipal throws ClassCastException,
     * while an unset one gives null.
     */
    static SWLHPrincipal getCurrentAsSWLH() {
        return (SWLHPrincipal) getCurrent();
    }

    default String getUserName() {
        if (!hasProperty("dagp.user.currentUserId")) {
            return null;
        }
        User user = (User) getProperty("dagp.user.currentUserId");
        return user.getUserName();
    }

    Boolean isJobUser();

    /**
     * Returns null both when the key is absent and when it holds null; otherwise the stored User
     * supplies the id.
     */
    default Long getUserId() {
        if (!hasProperty("dagp.user.currentUserId")) {
            return null;
        }

        if (getProperty("dagp.user.currentUserId") == null) {
            return null;
        }
        User user = (User) getProperty("dagp.user.currentUserId");
        return user.getId();
    }

    String[] getRoles();

    String[] getRealRoles();

    default Long getInstanceId() {
        if (!hasProperty("dagp.instance_id")) {
            return null;
        }
        Instance instance = (Instance) getProperty("dagp.instance_id");
        return instance.getId();
    }

    default Long getTenantId() {
        if (!hasProperty("dagp.tenant_id")) {
            return null;
        }

        if (getProperty("dagp.tenant_id") == null) {
            return null;
        }
        Tenant tenant = (Tenant) getProperty("dagp.tenant_id");
        return tenant.getId();
    }

    default Long getConsumerAppId() {
        if (!hasProperty("dagp.consumer_app_id")) {
            return null;
        }
        ConsumerApp consumerApp = (ConsumerApp) getProperty("dagp.consumer_app_id");
        return consumerApp.getId();
    }

    /**
     * Uses the same key and the same stored ConsumerApp as getConsumerAppId.
     */
    default ConsumerAppType getConsumerAppType() {
        if (!hasProperty("dagp.consumer_app_id")) {
            return null;
        }
        ConsumerApp consumerApp = (ConsumerApp) getProperty("dagp.consumer_app_id");
        return consumerApp.getConsumerAppType();
    }

    /**
     * The strategy comes from the stored Instance, not from the session.
     */
    default SWLHStrategy getStrategy() {
        if (!hasProperty("dagp.instance_id")) {
            return null;
        }
        Instance instance = (Instance) getProperty("dagp.instance_id");
        return instance.getSwlhStrategy();
    }


    public Boolean isSuperAdmin();

    public Boolean isUserHasRole(EnrollmentRoleEnum roleToCheck);


    Config getAdditionalProperties();

    PrincipalSession getSession();

    /**
     * Returns an id only when a session exists and reports itself as SWLH; the session's swlhId is
     * converted with Long.valueOf.
     */
    default Long getCurrentSWLHId() {
        PrincipalSession session = getSession();
        if (session != null && session.isSWLH()) {
            return Long.valueOf(session.getSwlhId());
        }
        return null;
    }

}
