/*
 * Optionally replaces the JVM-wide default hostname verifier for HTTPS connections, driven by a
 * system property or environment variable with the name below. The installed verifier checks that
 * setting again on every call.
 */
package com.tellario.util;

import javax.net.ssl.HttpsURLConnection;

public class HttpUrlConnectionHelper {
  //Hostname verification is bypassed when this key has a value of 0
  public static final String BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY = "NODE_TLS_REJECT_UNAUTHORIZED";

  public static void setDefaultHostNameVerifier() {
    // The verifier is installed only when the setting reads 0 at call time; otherwise the default
    // is left untouched.
    if (isByPassDefinedInEnvVariable()) {
      HttpsURLConnection.setDefaultHostnameVerifier((hostname, sslSession) ->
          isByPassHostNameVerification(hostname));
    }
  }

  private static boolean isByPassHostNameVerification(String hostname) {
    boolean isByPassDefinedInEnvVariable = isByPassDefinedInEnvVariable();
    // Returns true only while the setting still reads 0 and the host name ends in alpha.local; any
    // other name gets false.
    return (isByPassDefinedInEnvVariable &&
        //this is a string endswith operation
        hostname.endsWith("alpha.local"));
  }

  /**
   * Either source is enough; values are trimmed, so " 0" counts.
   */
  private static boolean isByPassDefinedInEnvVariable() {
    String byPassValueAsTrue = "0";
    boolean isByPassHostDefinedInProperties = System.getProperties().containsKey(BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY) &&
        System.getProperty(BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY).trim().equals(byPassValueAsTrue);

    boolean isByPassHostDefinedInEnvironmentVariable = System.getenv().containsKey(BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY) &&
        System.getenv(BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY).trim().equals(byPassValueAsTrue);

    boolean isByPassDefinedInEnvVariable = isByPassHostDefinedInProperties || isByPassHostDefinedInEnvironmentVariable;
    return isByPassDefinedInEnvVariable;
  }

  public static String getCurrentByPassVerificationEnvVariable() {
    // Reads only the system property, giving -DNODE_TLS_REJECT_UNAUTHORIZED=null when it is unset.
    return String.format("-D%s=%s", BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY, System.getProperty(BY_PASS_HOST_NAME_VERIFICATION_SSL_ENV_VARIABLE_KEY));
  }
}
