/*
 * Converts epoch milliseconds into an OffsetDateTime at offset zero; negative values give instants
 * before the epoch.
 */
package com.tellario.util;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public class DateUtils {
  public static OffsetDateTime getUtcOffsetDateTimeFromEpochMillis(long millisFromEpoch){
    return OffsetDateTime.ofInstant(Instant.ofEpochMilli(millisFromEpoch), ZoneOffset.UTC);
  }
}
