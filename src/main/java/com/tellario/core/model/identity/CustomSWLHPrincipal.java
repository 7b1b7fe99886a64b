/*
 * Builds a principal for SWLH access from a web base URL, a time zone and a locale instead of from
 * a token. The short constructor supplies an empty JWTPrincipal, no roles, a non-job user, and a
 * session parsed from the URL's session string. Its custom properties hold the URL, an empty
 * config, the zone and the locale.
 */
package com.tellario.core.model.identity;

import com.tellario.core.model.WebBaseUrl;
import com.typesafe.config.ConfigFactory;

import java.time.ZoneId;
import java.util.Locale;

public class CustomSWLHPrincipal extends AlphaPrincipal {

    public CustomSWLHPrincipal(WebBaseUrl webBaseUrl, ZoneId operatingZone, Locale operatingLocale) {

        this(new JWTPrincipal(""), false, new String[] {}, new String[] {},
                getPrincipalCustomProperties(webBaseUrl, operatingZone, operatingLocale), com.tellario.core.model.PrincipalSession.parse(webBaseUrl.getSessionString())

        );
    }

    /**
     * This is static because it is evaluated as an argument to this(...), before the instance
     * exists.
     */
    public static MapPrincipalCustomProperties getPrincipalCustomProperties(WebBaseUrl webBaseUrl, ZoneId operatingZone, Locale operatingLocale) {
        MapPrincipalCustomProperties mapPrincipalCustomProperties = new MapPrincipalCustomProperties();
        mapPrincipalCustomProperties.setProperty("zsaws.webBaseUrl", webBaseUrl);
        mapPrincipalCustomProperties.setProperty("URL_PARAM_PRINCIPAL_CONFIG", ConfigFactory.empty());
        mapPrincipalCustomProperties.setProperty("OPERATING_TIMEZONE", operatingZone);
        mapPrincipalCustomProperties.setProperty("current_principal_locale", operatingLocale);
        return mapPrincipalCustomProperties;
    }

    public CustomSWLHPrincipal(JWTPrincipal innerJwtPrincipal, Boolean isJobUser, String[] roles, String[] realRoles, PrincipalCustomProperties principalCustomProperties, com.tellario.core.model.PrincipalSession principalSession) {
        // The name, email and claims come from the inner JWT principal, while the roles and real
        // roles are passed in separately.
        super(innerJwtPrincipal.getUserName(), innerJwtPrincipal.getEmail(), innerJwtPrincipal.getFirstName(),  innerJwtPrincipal.getLastName(), roles, innerJwtPrincipal.getAllClaims(), isJobUser, realRoles, principalCustomProperties, principalSession);
    }
}
