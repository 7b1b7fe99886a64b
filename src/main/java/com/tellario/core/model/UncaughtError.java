package com.tellario.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a 522 response: the server's uncaught exception.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UncaughtError {

    private String stackTrace;

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
