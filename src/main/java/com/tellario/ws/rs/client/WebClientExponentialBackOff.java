/*
 * Runs an HTTP call and repeats it when it fails with one of the status codes configured for its
 * URL and method, sleeping between attempts. The attempt count and retryable codes come from
 * WebClientConfigurationManager, and the supplied function is invoked once per attempt. A failure
 * with any other status stops at once, and when every attempt fails the collected stack traces are
 * thrown together.
 */
package com.tellario.ws.rs.client;

import com.tellario.util.ExceptionUtil;
import com.tellario.web.CustomHttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WebClientExponentialBackOff {

    private static Logger logger =
            LogManager.getLogger(WebClientExponentialBackOff.class);

    /**
     * Seconds to sleep after each failed attempt, indexed by attempt number; its length, 7, is
     * also the cap on attempts.
     */
    private static final int[] FIBONACCI = new int[]{1, 1, 2, 3, 5, 8, 13};

    private WebClientExponentialBackOff() {
    }

    public static <T> HttpResponse<T> execute(
            String url,
            String httpMethod,
            ExponentialBackOffFunction<HttpResponse<T>> fn
    ) {
        int numberOfAttempts = WebClientConfigurationManager.getNumberOfRetries();
        List<Integer> statusCodesToRetry = WebClientConfigurationManager.getStatusCodesToRetry(url, httpMethod);
        if (statusCodesToRetry == null || statusCodesToRetry.size() <= 0) {
            // With no codes to retry the call runs once, without the server-error check below.
            return fn.execute();
        }

        if (numberOfAttempts > FIBONACCI.length) {
            // Keeps attempt indexes within FIBONACCI, so a configured 10 becomes 7 attempts.
            numberOfAttempts = FIBONACCI.length;
        }

        final Map<Integer, Exception> exceptionFromAttempt = new HashMap<>();

        for (int attempt = 0; attempt < numberOfAttempts; attempt++) {
            try {
                HttpResponse<T> httpResponse = fn.execute();
                // Any HttpResponseException from the call or from this check is caught below;
                // other exception types propagate and end the loop at once.
                httpResponse.forceExceptionOnServerError();
                return httpResponse;
            } catch (CustomHttpResponse.HttpResponseException httpResponseException) {
                if (statusCodesToRetry.stream()
                        .noneMatch(statusCodeToRetry -> statusCodeToRetry == httpResponseException.getHttpStatusCode())) {
                    // A status outside the retry list is wrapped and thrown without waiting or
                    // further attempts.
                    throw new RuntimeException(httpResponseException);
                }

                String message = "Exception while trying attempt number for a http URL: " + attempt;
                logger.error(message, httpResponseException);

                // Keep the exception of this attempt for the final error
                exceptionFromAttempt.put(attempt, new Exception(message, httpResponseException));

                // Handle the failure
                WebClientExponentialBackOff.handleFailure(attempt);
            }
        }

        // The stack traces are concatenated in the map's iteration order of attempt numbers.
        String exceptionsCollected = exceptionFromAttempt.values()
                                        .stream()
                                        .map(ExceptionUtil::getStackTraceAsString)
                                        .collect(Collectors.joining());
        throw new RuntimeException(
                "The http request failed after " + numberOfAttempts + " retries",
                new Exception(exceptionsCollected));
    }

    private static void handleFailure(int attempt) {
        doWait(attempt);
    }

    private static void doWait(int attempt) {
        try {
            // Waits are 1, 1, 2, 3, 5, 8 and 13 seconds for attempts 0 to 6, so three failed
            // attempts sleep 1 + 1 + 2 = 4 seconds in total, including the sleep after the last
            // one.
            Thread.sleep((long)FIBONACCI[attempt] * 1000);
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the retries by wrapping the InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
