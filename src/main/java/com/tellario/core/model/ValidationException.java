/*
 * Every constructor ends at the two-argument one, which builds the message from the errors and
 * keeps the collection and status. A plain message becomes a single error with code 0, and a
 * single error is wrapped into a one-element collection.
 */
package com.tellario.core.model;

import java.util.Collections;
import java.util.stream.Collectors;

/**
 * Unchecked exception carrying validation errors; its message is the errors' messages, one per
 * line. Unless given, the HTTP status is 422, the status the server uses for validation errors.
 */
public class ValidationException extends RuntimeException {

    /**
     * Code given to errors built from a plain message.
     */
    public static final long UNKNOWN_ERROR_CODE = 0;
    private static final int DEFAULT_HTTP_STATUS_CODE = 422;

    private final ValidationErrorCollection errors;
    private final int httpStatusCode;

    public ValidationException(String message) {
        this(getCollectionForSingleMessage(message));
    }

    public ValidationException(ValidationError validationError) {
        this(new ValidationErrorCollection(Collections.singletonList(validationError)));
    }

    public ValidationException(ValidationErrorCollection errors) {
        this(errors, DEFAULT_HTTP_STATUS_CODE);
    }

    public ValidationException(ValidationErrorCollection errors, int httpStatusCode) {
        // E.g. errors with messages "A" and "B" give the exception message "A\nB"; unlike the
        // collection's toString, the codes are left out.
        super(errors.getErrors().stream().map(ValidationError::getMessage).collect(Collectors.joining("\n")));
        this.errors = errors;
        this.httpStatusCode = httpStatusCode;
    }

    public static ValidationErrorCollection getCollectionForSingleMessage(String message) {
        // The list is a singleton list, so adding to it throws UnsupportedOperationException.
        return new ValidationErrorCollection(Collections.singletonList(new ValidationError(UNKNOWN_ERROR_CODE, message)));
    }

    public ValidationErrorCollection getErrors() {
        return errors;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
