/*
 * Builds a principal from a JWT string. It parses the string with Nimbus and takes the claims set,
 * then reads the user name, email, given name, family name and roles claims from it. A parse
 * failure or a claim of the wrong type is rethrown as an unchecked RuntimeException. The public
 * six-argument constructor builds a principal from values already at hand, with no token. All
 * fields are final once set.
 */
package com.tellario.core.model.identity;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.util.StringUtils;

import java.security.Principal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * A principal described by the claims of a JWT. The token is read without checking its
 * signature; a blank token gives a principal with no name and no claims.
 */
public class JWTPrincipal implements Principal {

    private final String name;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String[] roles;
    /**
     * Every claim in the token; empty, not null, when the token is blank.
     */
    private final Map<String, Object> allClaims;

    public JWTPrincipal(String jwt) {
        this(getUnverifiedClaims(jwt));
    }

    private JWTPrincipal(JWTClaimsSet claims) {
        // A null claims set, from a blank token, makes each single claim null and the claim map a
        // new empty HashMap.
        this(getStringClaim(claims, WebBaseUrl.USER_NAME_JWT_CLAIM_KEY), getStringClaim(claims, "email"),
                getStringClaim(claims, "given_name"), getStringClaim(claims, "family_name"),
                getRoles(claims), claims == null ? new HashMap<>() : claims.getClaims());
    }

    public JWTPrincipal(String name, String email, String firstName, String lastName, String[] roles,
                        Map<String, Object> allClaims) {
        this.name = name;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.roles = roles;
        this.allClaims = allClaims;
    }

    private static JWTClaimsSet getUnverifiedClaims(String jwt) {
        if (StringUtils.isBlank(jwt)) {
            // Null stands for no token and is handled by each claim reader below.
            return null;
        }
        try {
            return JWTParser.parse(jwt).getJWTClaimsSet();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getStringClaim(JWTClaimsSet claims, String claim) {
        try {
            // A missing claim gives null; a claim that is present but not a string throws
            // ParseException, rethrown unchecked.
            return claims == null ? null : claims.getStringClaim(claim);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    private static String[] getRoles(JWTClaimsSet claims) {
        try {
            // The roles claim is read as an array of strings; when it is absent the roles are
            // null.
            return claims == null ? null : claims.getStringArrayClaim("roles");
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Same value as getName, the claim named by WebBaseUrl.USER_NAME_JWT_CLAIM_KEY.
     */
    public String getUserName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String[] getRoles() {
        // Returns the array itself, so changes a caller makes to it alter this principal.
        return roles;
    }

    public Map<String, Object> getAllClaims() {
        return allClaims;
    }
}
