/*
 * Base for generators that turn one struct type into a stream of field validators. It stores the
 * struct type, operation ID and extra SQL variables given at construction. Subclasses read them
 * through the getters and pass them unchanged to every validator they create.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.Map;
import java.util.stream.Stream;

public abstract class StructRecordBaseValidationGenerator {
  private final StructTypePersisted structTypePersisted;
  private final String operationId;
  private final Map<String, String> additionalProps;

  public StructRecordBaseValidationGenerator(StructTypePersisted structTypePersisted, String operationId,
      Map<String, String> additionalProps) {
    this.structTypePersisted = structTypePersisted;
    this.operationId = operationId;
    this.additionalProps = additionalProps;
  }

  public abstract Stream<StructRecordBaseValidator> generate();

  public StructTypePersisted getStructTypePersisted() {
    return structTypePersisted;
  }

  public String getOperationId() {
    return operationId;
  }

  public Map<String, String> getAdditionalProps() {
    return additionalProps;
  }
}
