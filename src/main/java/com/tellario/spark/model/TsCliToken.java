/*
 * Read-only holder for a host name, a ws host name and a refresh token. Nothing in this class
 * assigns them, so they start out null.
 */
package com.tellario.spark.model;

public class TsCliToken {
  private String hostName;
  private String wsHostName;
  private String refreshToken;

  public String getHostName() {
    return hostName;
  }

  public String getWsHostName() {
    return wsHostName;
  }

  public String getRefreshToken() {
    return refreshToken;
  }
}
