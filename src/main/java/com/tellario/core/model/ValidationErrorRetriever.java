package com.tellario.core.model;

/**
 * Builds errors and exceptions for an error code and its message arguments.
 */
public interface ValidationErrorRetriever {

    ValidationError getValidationError(long errorCode, Object... args);

    ValidationException prepareValidationException(long errorCode, Object... args);
}
