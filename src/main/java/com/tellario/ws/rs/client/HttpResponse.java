/*
 * Reads a JAX-RS Response into an immutable result whose filled fields depend on the status code.
 * A 2xx response yields the decoded body and a cookie name-to-value map; the parent's
 * unprocessable and uncaught-error checks select a validation error collection or an uncaught
 * error body; the parent's found check keeps the Location header. Any other status throws an
 * HttpResponseException carrying the status and body text, so a constructed object always holds
 * one of these four outcomes.
 */
package com.tellario.ws.rs.client;

import com.tellario.core.model.UncaughtError;
import com.tellario.core.model.ValidationErrorCollection;
import com.tellario.web.CustomHttpResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

public class HttpResponse<O> extends CustomHttpResponse<O> {

    private final int httpStatusCode;
    private final O output;
    private final Map<String, String> cookies;
    private final ValidationErrorCollection validationErrors;
    private final UncaughtError uncaughtError;
    private final URI location;

    public HttpResponse(Response response, GenericType<O> genericType) {
        this(response, resp -> resp.readEntity(genericType));
    }

    public HttpResponse(Response response, Class<O> oClass) {
        this(response, resp -> resp.readEntity(oClass));
    }

    /**
     * The two other constructors delegate here with a reader for a Class or a GenericType;
     * entityReader is applied only on a 2xx status, so it never runs against an error body.
     */
    public HttpResponse(Response response, Function<Response, O> entityReader) {
        // Stored first because isSuccessful and the parent's other status checks read this field;
        // the branches below are tested in order and the first match wins.
        this.httpStatusCode = response.getStatus();

        if (this.isSuccessful()) {
            this.output = entityReader.apply(response);
            // Each cookie name maps to just its value string; other cookie attributes are dropped.
            this.cookies = response.getCookies().entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey,
                            cookieEntry -> cookieEntry.getValue().getValue()));
            this.validationErrors = null;
            this.uncaughtError = null;
            this.location = null;
        } else if (this.isUnprocessable()) {
            this.output = null;
            this.cookies = null;
            this.validationErrors = response.readEntity(ValidationErrorCollection.class);
            this.uncaughtError = null;
            this.location = null;
        } else if (this.isUncaughtError()) {
            this.output = null;
            this.cookies = null;
            this.validationErrors = null;
            this.uncaughtError = response.readEntity(UncaughtError.class);
            this.location = null;
        }
        else if (this.isFound()) {
            this.output = null;
            this.cookies = null;
            this.validationErrors = null;
            this.uncaughtError = null;
            // Only the Location header is kept; the body is not read for this status.
            this.location = response.getLocation();
        } else {
            this.output = null;
            this.validationErrors = null;
            this.uncaughtError = null;
            // Default text for the exception when the response carries no body.
            Object entity = "No entity returned";
            if (response.hasEntity()) {
                Object rawEntity = response.getEntity();
                if (rawEntity instanceof InputStream) {
                    // A stream body is read line by line with the platform default charset and
                    // joined with newlines, so a body of lines a and b appears as a, newline, b.
                    entity = new BufferedReader(new InputStreamReader((InputStream)rawEntity))
                            .lines().collect(Collectors.joining("\n"));
                } else {
                    entity = "Entity was returned but could not be read";
                }
            }
            // Throwing here means no object is returned for a status none of the checks above
            // match; callers get the status code from the exception instead.
            throw new HttpResponseException(
                    MessageFormat.format(
                            "The response was invalid. Http Status Code: {0}\nResponse returned: {1}",
                            response.getStatus(),
                            entity.toString()),
                    this.httpStatusCode);
        } 
    }

    @Override
    public int getHttpStatusCode() {
        return this.httpStatusCode;
    }

    protected O getOutputInternal() {
        return this.output;
    }

    public ValidationErrorCollection getValidationErrors() {
        return this.validationErrors;
    }

    @Override
    public boolean isSuccessful() {
        // familyOf groups codes by hundreds, so 200 and 204 count as successful while 302 or 422
        // do not.
        return Response.Status.Family.SUCCESSFUL == Response.Status.Family.familyOf(this.httpStatusCode);
    }

    public UncaughtError getUncaughtError() {
        return this.uncaughtError;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    @Override
    public URI getLocation() {
        return this.location;
    }
}
