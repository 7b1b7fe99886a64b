/*
 * Yields null-check validators for the importable fields that are non-nullable and are not the
 * internal ID. Atomic fields, except audit and is-delete fields, each get a plain
 * NullCheckValidator. Lookup fields each get a NullCheckValidatorForRef, which also considers the
 * external-ID column. The atomic validators come first in the returned stream.
 */
package com.tellario.spark.model.datatype.sparkwrite.validators;

import com.tellario.spark.model.datatype.persisted.StructFieldPersisted;
import com.tellario.spark.model.datatype.persisted.StructTypePersisted;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NullCheckValidationGenerator extends StructRecordBaseValidationGenerator {
  public NullCheckValidationGenerator(StructTypePersisted structTypePersisted, String operationId,
      Map<String, String> additionalProps) {
    super(structTypePersisted, operationId, additionalProps);
  }

  @Override
  public Stream<StructRecordBaseValidator> generate() {
    StructTypePersisted structTypePersisted = getStructTypePersisted();

    // Collected into a list because two separate streams below read it, and a single Stream could
    // not be traversed twice.
    List<StructFieldPersisted> nonNullableFields = structTypePersisted.getImportableFields().stream()
        .filter(structFieldPersisted -> !structFieldPersisted.isNullable())
        .filter(structFieldPersisted -> !structFieldPersisted.isInternalID())
        .collect(Collectors.toUnmodifiableList());

    //atomic fields null check is generated individually
    Stream<NullCheckValidator> atomicFieldsNullCheckValidator =
        nonNullableFields.stream().filter(StructFieldPersisted::isAtomic).filter(structFieldPersisted -> !structFieldPersisted.getDataType().getDataTypeEnum().isAuditOrIsDeleteField())
        .map(structFieldPersisted ->
            new NullCheckValidator(structTypePersisted, structFieldPersisted, getOperationId(),
                getAdditionalProps()));

    Stream<NullCheckValidatorForRef> lookUpFieldsNullCheckValidator = nonNullableFields.stream()
        .filter(structFieldPersisted -> structFieldPersisted.isLookUp())
        .map(structFieldPersisted ->
            new NullCheckValidatorForRef(structTypePersisted,
                structFieldPersisted,
                getOperationId(),
                getAdditionalProps()));

    // Stream.concat is lazy, so the validators are only constructed as the caller consumes the
    // result.
    return Stream.concat(atomicFieldsNullCheckValidator, lookUpFieldsNullCheckValidator);
  }
}
