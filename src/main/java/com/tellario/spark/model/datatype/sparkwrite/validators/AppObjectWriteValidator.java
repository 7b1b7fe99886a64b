/*
 * Builds the full set of per-field SQL validators for one struct type and bulk operation by
 * running a fixed list of generator classes. The constructor only wires up a lazy stream. When
 * generateStructRecordValidators consumes it, each generator's constructor is looked up and
 * invoked by reflection. Each generator's validators are then flattened into one stream, in list
 * order.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class AppObjectWriteValidator   {

  /**
   * Order here is the order of the output: null checks, then data-type checks, then reference
   * checks. Every class listed must declare a public constructor taking exactly
   * (StructTypePersisted, String, Map).
   */
  public static List<Class<? extends StructRecordBaseValidationGenerator>> validationGeneratorClasses =
      Arrays.asList(NullCheckValidationGenerator.class, DataTypeCheckValidationGenerator.class,
          RefCheckValidationGenerator.class);

  /**
   * A Stream can be traversed only once, so generateStructRecordValidators may be called once per
   * instance; a second call throws IllegalStateException.
   */
  private final Stream<? extends StructRecordBaseValidationGenerator> validationGenerators;

  public AppObjectWriteValidator(StructTypePersisted structTypePersisted, String operationId,
      Map<String, String> additionalProps) {
    validationGenerators = validationGeneratorClasses.stream()
        .map(validationGeneratorClass -> getConstructor(validationGeneratorClass))
        .map(constructor -> getStructRecordBaseValidationGenerator(structTypePersisted, operationId,
            additionalProps, constructor));

  }

  private static StructRecordBaseValidationGenerator getStructRecordBaseValidationGenerator(
      StructTypePersisted structTypePersisted, String operationId, Map<String, String> additionalProps,
      Constructor<? extends StructRecordBaseValidationGenerator> constructor) {
    try {
      return constructor.newInstance(structTypePersisted, operationId, additionalProps);
    } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
      // Wrapping lets reflection failures leave the lambda, including an exception thrown inside
      // the generator's own constructor. They surface when the stream is consumed, not when this
      // object is built.
      throw new RuntimeException(e);
    }
  }

  private static Constructor<? extends StructRecordBaseValidationGenerator> getConstructor(
      Class<? extends  StructRecordBaseValidationGenerator> validationGeneratorClass) {

    try {
      return validationGeneratorClass.getConstructor(StructTypePersisted.class, String.class, Map.class);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
  }

  public Stream<StructRecordBaseValidator> generateStructRecordValidators() {
    return validationGenerators.flatMap(StructRecordBaseValidationGenerator::generate);
  }
}
