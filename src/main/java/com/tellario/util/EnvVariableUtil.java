package com.tellario.util;

public class EnvVariableUtil {

  //True when isSLHLocalTest is set to true as a system property or as an environment variable
  public static boolean isStreamLambdaHandlerLocalTest() {
    String IS_SLH_LOCAL_TEST = "isSLHLocalTest";
    // The system property is compared case-insensitively, while the environment variable must be
    // exactly "true" after trimming.
    boolean isSLHLocalTestInProperties = System.getProperties().containsKey(IS_SLH_LOCAL_TEST)
        && System.getProperty(IS_SLH_LOCAL_TEST).trim().equalsIgnoreCase("true");
    boolean isSLHLocalTestInEnv = System.getenv().containsKey(IS_SLH_LOCAL_TEST)
        && System.getenv(IS_SLH_LOCAL_TEST).trim().equals("true");
    return isSLHLocalTestInProperties || isSLHLocalTestInEnv;
  }
}
