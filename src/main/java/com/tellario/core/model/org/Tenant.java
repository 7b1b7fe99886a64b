/*
 * Holds a tenant's name, external id, domain name, URL pattern, authentication provider, creation
 * status and identifier type, with the id kept by the Entity base. Each of its three enum-typed
 * fields has enum accessors hidden from Jackson and int accessors that convert through the enum's
 * valueOf(int), so JSON carries only the codes. The nested TenantCreationStatus and
 * TenantIdentifierType enums follow the same pattern of fixed codes and a static code-to-constant
 * map. An unknown code stored through any int setter leaves that field null, and the matching int
 * getter then throws.
 */
package com.tellario.core.model.org;

import com.tellario.core.model.Entity;
import com.tellario.core.model.enrollment.EnrollmentEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class Tenant extends Entity implements EnrollmentEntity {

    private String tenantName;
    private String tenantExternalId;
    private AuthenticationProvider authenticationProvider;
    private TenantCreationStatus tenantCreationStatus;
    private String domainName;
    private String urlPattern;
    private TenantIdentifierType tenantIdentifierType;

    public Tenant() {
    }

    /**
     * Every argument is stored as given, and null enum arguments are accepted here but make the
     * matching int getters throw.
     */
    public Tenant(Long id, String tenantName, String tenantExternalId,
                  AuthenticationProvider authenticationProvider, TenantCreationStatus tenantCreationStatus,
                  String domainName, String urlPattern, TenantIdentifierType tenantIdentifierType) {
        super(id);
        this.tenantName = tenantName;
        this.tenantExternalId = tenantExternalId;
        this.authenticationProvider = authenticationProvider;
        this.tenantCreationStatus = tenantCreationStatus;
        this.domainName = domainName;
        this.urlPattern = urlPattern;
        this.tenantIdentifierType = tenantIdentifierType;
    }

    public String getTenantExternalId() {
        return tenantExternalId;
    }

    public void setTenantExternalId(String tenantExternalId) {
        this.tenantExternalId = tenantExternalId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    @JsonIgnore
    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    @JsonIgnore
    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /**
     * Reads the package-private value field of AuthenticationProvider directly rather than through
     * getValue, with the same result.
     */
    public int getAuthenticationProviderValue() {
        return authenticationProvider.value;
    }

    /**
     * For example, 2 sets IDM, while 0 sets null.
     */
    public void setAuthenticationProviderValue(int authenticationProviderValue) {
        this.authenticationProvider = AuthenticationProvider.valueOf(authenticationProviderValue);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    @JsonIgnore
    public TenantIdentifierType getTenantIdentifierType() {
        return tenantIdentifierType;
    }

    @JsonIgnore
    public void setTenantIdentifierType(TenantIdentifierType tenantIdentifierType) {
        this.tenantIdentifierType = tenantIdentifierType;
    }

    public int getTenantIdentifierTypeValue() {
        return tenantIdentifierType.getValue();
    }

    /**
     * 1 selects DOMAIN and 2 selects URLPATTERN, while other codes store null.
     */
    public void setTenantIdentifierTypeValue(int tenantIdentifierTypeValue){
        this.tenantIdentifierType=TenantIdentifierType.valueOf(tenantIdentifierTypeValue);
    }

    @JsonIgnore
    public TenantCreationStatus getTenantCreationStatus() {
        return tenantCreationStatus;
    }

    @JsonIgnore
    public void setTenantCreationStatus(TenantCreationStatus tenantCreationStatus) {
        this.tenantCreationStatus = tenantCreationStatus;
    }

    public int getTenantCreationStatusValue() {
        return tenantCreationStatus.getValue();
    }

    public void setTenantCreationStatusValue(int tenantCreationStatusValue) {
        this.tenantCreationStatus = TenantCreationStatus.valueOf(tenantCreationStatusValue);
    }


    /**
     * Tracks tenant creation as IN_PROGRESS (1) or COMPLETE (2). The map must be declared above
     * the static block, because static initializers run in textual order and the block would
     * otherwise find the map null.
     */
    public enum TenantCreationStatus {
        IN_PROGRESS(1),
        COMPLETE(2);

        private static Map<Integer, TenantCreationStatus> map = new HashMap<>();

        static {
            for (TenantCreationStatus legEnum : TenantCreationStatus.values()) {
                map.put(legEnum.value, legEnum);
            }
        }

        int value;

        TenantCreationStatus(int val) {
            value = val;
        }

        public static TenantCreationStatus valueOf(int tenantCreationStatusValue) {
            return map.get(tenantCreationStatusValue);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes DOMAIN as 1 and URLPATTERN as 2, and looks them up through its own static map, which
     * is filled when the class initializes, after all constants exist.
     */
    public enum TenantIdentifierType {

        DOMAIN(1),
        URLPATTERN(2);


        private static Map<Integer, TenantIdentifierType> map = new HashMap<>();

        static {
            for (TenantIdentifierType tenantIdentifierType : TenantIdentifierType.values()) {
                map.put(tenantIdentifierType.value, tenantIdentifierType);
            }
        }

        int value;

        TenantIdentifierType(int val) {
            value = val;
        }

        /**
         * This int overload sits beside the String valueOf that every enum has, so a numeric
         * argument resolves here and a name string resolves to the built-in method.
         */
        public static TenantIdentifierType valueOf(int tenantIdentifierTypeValue) {
            return map.get(tenantIdentifierTypeValue);
        }

        public int getValue() {
            return value;
        }
    }

}
