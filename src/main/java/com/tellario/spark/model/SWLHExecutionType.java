/*
 * Gives each execution type a fixed int code from 1 to 3, and a static map filled once from
 * values() lets valueOf(int) turn a stored code back into its constant.
 */
package com.tellario.spark.model;

import java.util.HashMap;
import java.util.Map;

public enum SWLHExecutionType {
  POLL(1), TRIGGER(2), UNKNOWN(3);
  private static Map map = new HashMap<>();
  static {
    for (SWLHExecutionType swlhExecutionType : SWLHExecutionType.values()) {
      map.put(swlhExecutionType.value, swlhExecutionType);
    }
  }
  int value;
  SWLHExecutionType(int value){
    this.value = value;
  }

  /**
   * Looks the code up in the map, so a code with no constant, such as 0 or 4, returns null instead
   * of throwing.
   */
  public static SWLHExecutionType valueOf(int swlhExecutionType){
    return (SWLHExecutionType)map.get(swlhExecutionType);
  }

  public int getValue() {
    return value;
  }
}
