/*
 * Reply body for a custom script run, built in one of three shapes. A success holds the rows as
 * column-to-value maps plus warnings. A validation failure carries an error collection. A thrown
 * exception is reduced to a stack-trace string and a readable message. Both failure constructors
 * set isResultErrored, while the success constructor leaves it false. isValidationError and the
 * stack trace are marked JsonIgnore, so Jackson leaves them out of the serialized reply; the
 * generic message, the error collection and the flag are still sent.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.util.ExceptionUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

public class AppExtensionCustomScriptResult  extends Models.WebSocketMessageBody {

    private String throwableStackTrace;
    private String throwableGenericErrorMessage;
    private ValidationErrorCollection validationErrorCollection;

    public AppExtensionCustomScriptResult() {
    }

    /**
     * Warnings can come with a successful result, and isResultErrored stays false.
     */
    public AppExtensionCustomScriptResult(List<Map<String, Object>> queryExecutionResult, List<String> warningMessages ) {
        this.warningMessages = warningMessages;
        this.queryExecutionResult = queryExecutionResult;
    }

    public AppExtensionCustomScriptResult(ValidationErrorCollection validationErrorCollection) {
        isResultErrored = true;
        this.validationErrorCollection = validationErrorCollection;
    }

    public AppExtensionCustomScriptResult(Throwable throwable) {
        // The throwable is turned into two strings here, so the body keeps no Throwable reference.
        this.throwableStackTrace = ExceptionUtil.getStackTraceAsString(throwable);
        isResultErrored = true;
        this.throwableGenericErrorMessage = ExceptionUtil.getExceptionReadableMessage(throwable);
    }


    public List<String> getWarningMessages() {
        return warningMessages;
    }

    public void setWarningMessages(List<String> warningMessages) {
        this.warningMessages = warningMessages;
    }

    public List<Map<String, Object>> getQueryExecutionResult() {
        return queryExecutionResult;
    }

    public void setQueryExecutionResult(List<Map<String, Object>> queryExecutionResult) {
        this.queryExecutionResult = queryExecutionResult;
    }

    public boolean isResultErrored() {
        return isResultErrored;
    }

    public void setResultErrored(boolean resultErrored) {
        isResultErrored = resultErrored;
    }


    @JsonIgnore
    public boolean isValidationError() {
        // True only for an errored result whose collection exists and holds at least one error. A
        // result built from a Throwable gives false because its collection is null.
        return isResultErrored && getValidationErrorCollection() != null && getValidationErrorCollection().getErrors().size() > 0;
    }

    private List<String> warningMessages;
    private List<Map<String, Object>> queryExecutionResult;
    private boolean isResultErrored = false;

    public ValidationErrorCollection getValidationErrorCollection() {
        return validationErrorCollection;
    }

    public void setValidationErrorCollection(ValidationErrorCollection validationErrorCollection) {
        this.validationErrorCollection = validationErrorCollection;
    }

    @JsonIgnore
    public String getThrowableStackTrace() {
        return throwableStackTrace;
    }

    public void setThrowableStackTrace(String throwableStackTrace) {
        this.throwableStackTrace = throwableStackTrace;
    }

    public String getThrowableGenericErrorMessage() {
        return throwableGenericErrorMessage;
    }

    public void setThrowableGenericErrorMessage(String throwableGenericErrorMessage) {
        this.throwableGenericErrorMessage = throwableGenericErrorMessage;
    }
}
