/*
 * Wraps an HTTP response so callers read its output only after status checks. getOutput throws a
 * ValidationException carrying the response's validation errors on 422, and an
 * HttpResponseException on the 522 uncaught-error status, before it delegates to the subclass's
 * getOutputInternal. Subclasses supply the status code, the body, the errors, the cookies and the
 * redirect location. The is-methods only compare that code with fixed values.
 */
package com.tellario.web;

import com.tellario.core.model.UncaughtError;
import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.core.model.ValidationException;

import java.net.URI;
import java.util.Map;

public abstract class CustomHttpResponse<O> {
    public abstract int getHttpStatusCode() ;

    /**
     * The 422 check runs before the 522 check, so getOutputInternal is reached only for other
     * statuses, such as 200 or 302. A 522 response raises HttpResponseException with the same
     * status code and the uncaught error's stack-trace text in its message.
     */
    public O getOutput() {
        if(isUnprocessable()){
            throw new ValidationException(getValidationErrors());
        }
        forceExceptionOnServerError();
        return getOutputInternal();
    }

    protected abstract O getOutputInternal() ;

    public void forceExceptionOnServerError() {
        if(isUncaughtError() ) {
            throw new HttpResponseException("The URL returned a exception: " + getUncaughtError().getStackTrace(), getHttpStatusCode());
        }
    }

    public abstract ValidationErrorCollection getValidationErrors() ;

    public abstract boolean isSuccessful() ;

    public boolean isUnprocessable(){
        return 422 == getHttpStatusCode() ;
    }

    // 522 is the server's status code for an uncaught error
    public boolean isUncaughtError(){
        return 522 == getHttpStatusCode() ;
    }


    public boolean isFound(){
        return 302 == getHttpStatusCode() ;
    }


    public boolean isGatewayTimeout(){
        return 504 == getHttpStatusCode() ;
    }

    public abstract UncaughtError getUncaughtError() ;

    public abstract Map<String, String> getCookies() ;

    public abstract URI getLocation() ;

    public static class HttpResponseException extends ValidationException {
        public HttpResponseException(String message, int httpStatusCode) {
            this(getCollectionForSingleMessage(message), httpStatusCode);
        }
        public HttpResponseException(ValidationErrorCollection validationErrorCollection, int httpStatusCode) {
            super(validationErrorCollection, httpStatusCode);
        }
    }
}
