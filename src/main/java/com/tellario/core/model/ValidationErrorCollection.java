/*
 * Holds a list of validation errors, bound from and written to JSON with unknown properties
 * ignored. The default constructor starts with an empty mutable list.
 */
package com.tellario.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationErrorCollection {

    private List<ValidationError> errors = new ArrayList<>();

    public ValidationErrorCollection() {
    }

    public ValidationErrorCollection(List<ValidationError> errors) {
        // Keeps the given list itself, so later changes to it show here.
        this.errors = errors;
    }

    public List<ValidationError> getErrors() {
        return errors;
    }

    public void setErrors(List<ValidationError> errors) {
        this.errors = errors;
    }

    /**
     * One "code: message" line per error.
     */
    @Override
    public String toString() {
        // E.g. errors (7, "Name missing") and (0, "Bad date") give "7: Name missing" and "0: Bad
        // date" on two lines; an empty list gives an empty string.
        return errors.stream().map(error -> error.getErrorCode() + ": " + error.getMessage()).collect(Collectors.joining("\n"));
    }
}
