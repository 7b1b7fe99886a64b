/*
 * Lists the backends with fixed int codes from 1 to 7, and a static map filled once from values()
 * lets valueOf(int) return the constant for a code, or null for an unmatched code such as 0 or 8.
 */
package com.tellario.spark.model;

import java.util.HashMap;
import java.util.Map;

public enum SWLHType {
  AWS_EMR_BACKED(1),
  DATABRICKS_CLOUD_BACKED(2),
  AZURE_HD_INSIGHT_BACKED(3),
  LOCAL_DEV(4),
  UNKNOWN(5),
  AWS_ECS_BACKED_STANDALONE(6),
  AWS_EMR_SERVERLESS_BACKED(7);

  private static Map map = new HashMap<>();
  static {
    for (SWLHType swlhType : SWLHType.values()) {
      map.put(swlhType.value, swlhType);
    }
  }
  int value;
  SWLHType(int value){
    this.value = value;
  }

  public static SWLHType valueOf(int swlhType){
    return (SWLHType)map.get(swlhType);
  }

  public int getValue() {
    return value;
  }
}
