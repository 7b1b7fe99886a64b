/*
 * Helpers that turn throwables into strings, recognise gateway timeout messages and find a cause
 * of an exact type in a cause chain.
 */
package com.tellario.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
  public static String getStackTraceAsString(Throwable t) {
    if (t == null) {
      return "";
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    String sStackTrace = sw.toString();
    return sStackTrace;
  }

  /**
   * A null t throws NullPointerException; the getCanonicalName fallback is null for anonymous and
   * local classes.
   */
  public static String getExceptionReadableMessage(Throwable t) {
    if (t.getMessage() != null) {
      return t.getMessage();
    }
    return t.getClass().getCanonicalName();
  }


  /**
   * Case-sensitive substring checks; any one of the three phrases is enough.
   */
  public static boolean isAPIGatewayTimeout(String message) {
    if (message == null) {
      return false;
    }
    return message.contains("Endpoint request timed out")
        || message.contains("504 Gateway Timeout")
        || message.contains("connection timed out");
  }

  public static String getAPIGatewayTimeoutMessage(String message) {
    return "The API gateway timed out for the previous message sent on this websocket. This message is being ignored. " +
        "The message returned by websocket " + message;
  }

  public static <T extends Throwable> T findCauseOfType(Throwable t, Class<T> clazz) {
    int depthToCheck = 10;
    return findCauseOfType(t, clazz, depthToCheck);
  }

  /**
   * Compares classes exactly, so subclasses of clazz do not match. It checks t and at most nine
   * causes, ten throwables in all, which also ends a cyclic cause chain.
   */
  private static <T extends Throwable> T findCauseOfType(Throwable t, Class<T> clazz, int depthToCheck) {
    if (t == null) {
      return null;
    }
    Throwable cause = t;
    int i = 0;
    do {
      if (cause.getClass().equals(clazz)) {
        return (T) cause;
      }
      cause = cause.getCause();
      i++;
    } while (cause != null && i < depthToCheck);
    return null;
  }
}
