/*
 * Error kinds written to the error_type column as their integer value. valueOf(int) maps a stored
 * integer back to its constant through a map filled once at class load, and returns null for any
 * unknown integer.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import java.util.HashMap;
import java.util.Map;

public enum StructRecordLoadValidationType {
  NULL(1),
  REF(2),
  RANGE(3),
  DATATYPE(4);

  int value;

  private static final Map<Integer, StructRecordLoadValidationType> map = new HashMap<>();

  static {
    for (StructRecordLoadValidationType structRecordLoadValidationType : StructRecordLoadValidationType.values()) {
      map.put(structRecordLoadValidationType.value, structRecordLoadValidationType);
    }
  }

  public static StructRecordLoadValidationType valueOf(int structRecordLoadValidationType) {
    return map.get(structRecordLoadValidationType);
  }

  public int getValue() {
    return value;
  }

  StructRecordLoadValidationType(int value) {
    this.value = value;
  }
}
