// Stand-in for the platform's web API server: the tokens it issues, HS256 JWTs made with
// nimbus-jose-jwt, and the base64 WebBaseUrl JSON that the agent takes as its -token.
package stubs.webapi;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

final class Tokens {
    static final String USER_NAME_CLAIM = "username";
    static final String SESSION_CLAIM = "sessionString";

    private final byte[] secret = new byte[32];
    private final String userName;
    private final long ttlSeconds;
    private final String restBaseUrl;
    private final String wsBaseUrl;

    Tokens(String userName, long ttlSeconds, String restBaseUrl, String wsBaseUrl) {
        new SecureRandom().nextBytes(secret);
        this.userName = userName;
        this.ttlSeconds = ttlSeconds;
        this.restBaseUrl = restBaseUrl;
        this.wsBaseUrl = wsBaseUrl;
    }

    String jwt(String sessionString) {
        return sign(new JWTClaimsSet.Builder()
                .subject(userName)
                .claim(USER_NAME_CLAIM, userName)
                .claim(SESSION_CLAIM, sessionString));
    }

    /**
     * The same claims with new times and id, or null when the token is not one of ours or expired.
     */
    String refreshed(String jwt) {
        JWTClaimsSet claims = verify(jwt);
        return claims == null ? null : sign(new JWTClaimsSet.Builder(claims));
    }

    /**
     * The claims of a token signed here and not yet expired, otherwise null.
     */
    JWTClaimsSet verify(String jwt) {
        if (jwt == null || jwt.isBlank()) {
            return null;
        }
        try {
            SignedJWT signedJWT = SignedJWT.parse(jwt);
            JWTClaimsSet claims = signedJWT.getJWTClaimsSet();
            boolean valid = signedJWT.verify(new MACVerifier(secret))
                    && claims.getExpirationTime() != null && claims.getExpirationTime().after(new Date());
            return valid ? claims : null;
        } catch (ParseException | JOSEException e) {
            return null;
        }
    }

    /**
     * Base64 of the WebBaseUrl JSON for a session: the base URL points at the REST server with the
     * session string as path segment 2, the websocket URL at the websocket server.
     */
    String webBaseUrlToken(String sessionString) {
        ObjectNode webBaseUrl = WebApiStandIn.JSON.createObjectNode();
        webBaseUrl.put("authToken", "Bearer " + jwt(sessionString));
        webBaseUrl.put("baseUrl", restBaseUrl + "/flows/" + sessionString + "/");
        webBaseUrl.put("wsBaseUrl", wsBaseUrl);
        webBaseUrl.putObject("headers");
        webBaseUrl.putObject("cookies");
        return Base64.getEncoder().encodeToString(webBaseUrl.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String sign(JWTClaimsSet.Builder claims) {
        long now = System.currentTimeMillis();
        SignedJWT signedJWT = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims
                .issueTime(new Date(now))
                .expirationTime(new Date(now + ttlSeconds * 1000))
                .jwtID(UUID.randomUUID().toString())
                .build());
        try {
            signedJWT.sign(new MACSigner(secret));
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        return signedJWT.serialize();
    }
}
