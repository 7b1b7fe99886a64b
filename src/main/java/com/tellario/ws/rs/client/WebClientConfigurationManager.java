/*
 * Reads retry settings for web client calls, merging the application's retry section over defaults
 * from a classpath resource. getNumberOfRetries and getStatusCodesToRetry both resolve that
 * section afresh on each call through getWebClientRetryConfig, so nothing beyond the defaults is
 * cached.
 */
package com.tellario.ws.rs.client;

import com.tellario.aws.configuration.ConfigurationManager;
import com.tellario.util.TypesafeConfigUtil;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.List;

public class WebClientConfigurationManager {

    /**
     * Parsed once when the class loads; a missing webClientRetry section makes getConfig throw
     * during class initialization.
     */
    private static Config defaultWebClientRetryConfig =
            ConfigFactory.parseResources("webClientRetry.conf").resolve().getConfig("webClientRetry");

    public static int getNumberOfRetries() {
        // Used when neither the app section nor the defaults define numberOfRetries; the back-off
        // loop treats the value as the total number of attempts.
        final int defaultValue = 3;
        final Config webClientRetryConfig = getWebClientRetryConfig();
        if (!webClientRetryConfig.hasPath("numberOfRetries")) {
            return defaultValue;
        }

        return webClientRetryConfig.getInt("numberOfRetries");
    }

    public static List<Integer> getStatusCodesToRetry(String url, String httpMethod) {
        final Config webClientRetryConfig = getWebClientRetryConfig();

        // Keys are per method in lower case, e.g. POST reads post.urlToRetry.excludes and later
        // post.statusCodes.
        String urlsToRetryPath = httpMethod.toLowerCase() + ".urlToRetry.excludes";

        List<String> excludedUrlsToRetry = TypesafeConfigUtil.getValuesAsListIgnoringKey(webClientRetryConfig, urlsToRetryPath);
        // An excluded URL, compared ignoring case, gets an empty list, which the back-off code
        // treats as no retry at all.
        if(excludedUrlsToRetry.stream().anyMatch(url::equalsIgnoreCase)) {
            return new ArrayList<Integer>();
        }

        String statusCodesConfigPath = httpMethod.toLowerCase() + ".statusCodes";
        List<Integer> statusCodesToRetry = TypesafeConfigUtil.getValuesAsListIgnoringKey(webClientRetryConfig, statusCodesConfigPath);

        return statusCodesToRetry;


    }

    public static Config getWebClientRetryConfig() {
        // Without a current configuration context the app config is not consulted, so only the
        // defaults apply.
        if (ConfigurationManager.getCurrentConfigurationContext() == null) {
            return defaultWebClientRetryConfig;
        }
        final Config appConfig = ConfigurationManager.getAppConfig();
        if (!appConfig.hasPath("webClientRetry")) {
            return defaultWebClientRetryConfig;
        }
        final Config webClientRetryConfig = ConfigurationManager.getConfig("webClientRetry");
        // withFallback keeps every key the app sets and fills the rest from the defaults, so an
        // app can override one method's status codes and inherit everything else.
        return webClientRetryConfig.withFallback(defaultWebClientRetryConfig);
    }

    public static void main(String args[]) {
        System.out.println("hello");
        WebClientConfigurationManager.getStatusCodesToRetry("", "GET");
    }
}
