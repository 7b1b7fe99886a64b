/*
 * Builds ValidationError and ValidationException objects from numeric codes, reading each message
 * from StringResources under "ERROR_CODE_" plus the code and formatting it with the given
 * arguments. The instance methods expose the same static builders through
 * ValidationErrorRetriever.
 */
package com.tellario.core.model;

import com.typesafe.config.Config;

public class ErrorCodes implements ValidationErrorRetriever {
    public static ValidationError getError(long errorCode, Object ... args){
        String errorMessage = StringResources.getString("ERROR_CODE_" + errorCode, args);
        return new ValidationError(errorCode, errorMessage);
    }
    public static ValidationException prepareException(long errorCode, Object ... args){
        ValidationError validationError = getError(errorCode, args);
        return new ValidationException(validationError);
    }

    /**
     * The entity is converted to Config by way of its JSON form and attached to the error; a null
     * entity throws NullPointerException before any error is returned.
     */
    public static ValidationError getError(BaseCoreEntity additionalProps,long errorCode, Object ... args){
        ValidationError ve = getError(errorCode, args);
        Config additionalPropsAsConfig = additionalProps.toConfig();
        ve.setAdditionalProps(additionalPropsAsConfig);
        return ve;
    }
    public static ValidationException prepareException(BaseCoreEntity additionalProps,long errorCode, Object ... args){
        ValidationError validationError = getError(additionalProps,errorCode, args);
        return new ValidationException(validationError);
    }

    @Override
    public ValidationError getValidationError(long errorCode, Object... objects) {
        return getError(errorCode, objects);
    }

    @Override
    public ValidationException prepareValidationException(long errorCode, Object... objects) {
        return prepareException(errorCode, objects);
    }
}
