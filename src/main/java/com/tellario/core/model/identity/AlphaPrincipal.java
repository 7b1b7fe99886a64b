/*
 * Combines the JWT identity passed to JWTPrincipal with application state: a job-user flag, real
 * roles, a custom property store and a session. Every property call is forwarded to
 * PrincipalCustomProperties, so the BasePrincipal defaults such as getTenantId or getLocale read
 * their values from that store.
 */
package com.tellario.core.model.identity;

import com.tellario.core.model.PrincipalSession;
import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.typesafe.config.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * This class represents the current user, principal, auth.
 * It is defined as a user and user specific metadata.
 *
 */
public class AlphaPrincipal extends JWTPrincipal implements BasePrincipal {

    private final Boolean isJobUser;
    private final String[] roles;
    /**
     * Kept apart from roles and returned unchanged by getRealRoles; nothing here derives one from
     * the other.
     */
    private final String[] realRoles;
    private final PrincipalCustomProperties principalCustomProperties;
    private final PrincipalSession principalSession;

    public AlphaPrincipal(String name,
                          String email,
                          String firstName,
                          String lastName,
                          String[] roles,
                          Map<String, Object> allClaims,
                          Boolean isJobUser,
                          String[] realRoles,
                          PrincipalCustomProperties principalCustomProperties,
                          PrincipalSession principalSession) {
        super(name, email, firstName, lastName, roles, allClaims);
        this.isJobUser = isJobUser;
        this.roles = roles;
        this.realRoles = realRoles;
        this.principalCustomProperties = principalCustomProperties;
        this.principalSession = principalSession;
    }

    public Boolean isJobUser() {
        return isJobUser;
    }

    public String[] getRealRoles() {
        return this.realRoles;
    }

    public Boolean isSuperAdmin() {
        return isUserHasRole(EnrollmentRoleEnum.SuperAdmin);
    }

    /**
     * Reads roles through getRoles rather than the field. A null array gives false, and names are
     * compared case-insensitively with the enum constant name, so "superadmin" matches SuperAdmin.
     */
    public Boolean isUserHasRole(EnrollmentRoleEnum roleToCheck) {

        String[] userRoles = getRoles();
        if (userRoles == null) {
            return false;
        }

        return Arrays.stream(userRoles).anyMatch(role -> roleToCheck.name().equalsIgnoreCase(role));

    }

    public Config getAdditionalProperties() {
        // Casts whatever is stored under URL_PARAM_PRINCIPAL_CONFIG to Config, so any other stored
        // type fails with ClassCastException.
        return (Config) getProperty(URL_PARAM_PRINCIPAL_CONFIG);
    }

    @Override
    public Object getProperty(String name) {
        return principalCustomProperties.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object object) {
        principalCustomProperties.setProperty(name, object);
    }

    @Override
    public void removeProperty(String name) {
        principalCustomProperties.removeProperty(name);
    }

    @Override
    public Collection<String> getPropertyNames() {
        return principalCustomProperties.getPropertyNames();
    }

    @Override
    public PrincipalSession getSession() {
        return principalSession;
    }

}
