/*
 * Fetches a URL over HttpURLConnection with an authorization header and optional cookies, making
 * up to five attempts until a 2xx status is seen, and returns the body stream with the response
 * headers. The stream from the successful attempt goes to the caller, so its connection is left
 * open. HttpResponse lower-cases header names, which refreshToken relies on when it reads
 * set-cookie to pull the auth cookie from a refresh call.
 */
package com.tellario.util;

import com.tellario.core.model.WebBaseUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

public class HttpHelper {
  public static HttpResponse getInputStreamFromHttpURL(String urlString, String authToken, String requestMethod) throws IOException {
    return getInputStreamFromHttpURL(urlString, authToken, requestMethod, new HashMap<>());
  }

  public static HttpResponse getInputStreamFromHttpURL(String urlString, String authToken, String requestMethod,
                                                       Map<String, String> cookies) throws IOException {
    // Each map entry becomes an HttpCookie and the results are joined with ";" and no space; an
    // empty map joins to an empty string.
    String cookieValue = cookies.entrySet()
        .stream()
        .map(cookie -> new HttpCookie(cookie.getKey(), cookie.getValue()))
        .map(cookie -> cookie.toString())
        .collect(Collectors.joining(";"));
    InputStream inputStream = new ByteArrayInputStream("".getBytes());
    Map<String, List<String>> responseHeaders = new HashMap<>();
    // Begins as a code that does not start with 2, so if every attempt throws before a status is
    // read, all five attempts run and the check after the loop throws.
    String strHttpResponseCode = "5555";
    int retryNumber = 0;
    do {
      HttpURLConnection httpURLConnection = null;
      try {
        System.out.println(String.format("Trying retry number %s on url %s with http method %s", retryNumber, urlString, requestMethod));
        try {
          //Before every retry, sleep a little longer than the previous one
          Thread.sleep(retryNumber * 4000);
        } catch (InterruptedException ex) {
          System.out.println("Thread sleep interrupted while retrying the url: " + urlString);
          ex.printStackTrace();
          Thread.currentThread().interrupt();
          // The interrupt flag is restored and the loop left; no 2xx has been seen at this point,
          // so the method then throws.
          break;
        }
        URL url = new URL(urlString);
        String urlStringEncoded = new URI(
            url.getProtocol(),
            url.getUserInfo(),
            url.getHost(),
            url.getPort(),
            url.getPath(),
            url.getQuery(),
            null // Ignore the fragment
        ).toString();
        // Replace the original URL with the encoded one
        url = new URL(urlStringEncoded);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod(requestMethod);
        httpURLConnection.setRequestProperty("Authorization", authToken);
        // Build the Cookie Header and Set it up
        if (!StringUtils.isNullOrEmpty(cookieValue)) {
          httpURLConnection.setRequestProperty("Cookie", cookieValue);
        }
        // getContentEncoding sends the request and reads the headers. For statuses of 400 and up
        // getInputStream throws IOException, so those responses go through the catch block and are
        // retried.
        if ("gzip".equalsIgnoreCase(httpURLConnection.getContentEncoding())) {
          inputStream = new GZIPInputStream(httpURLConnection.getInputStream());
        } else {
          // Process the response
          inputStream = httpURLConnection.getInputStream();
        }
        int httpResponseCode = httpURLConnection.getResponseCode();
        strHttpResponseCode = String.valueOf(httpResponseCode);
        responseHeaders = httpURLConnection.getHeaderFields();
        System.out.println("The response code is " + strHttpResponseCode);
        // Only a non-2xx connection is closed here; a successful one stays open because its stream
        // is returned.
        if (!isSuccessResponseCode(strHttpResponseCode)) {
          httpURLConnection.disconnect();
        }
      } catch (Throwable t) {
        System.out.println("Trying the url returned a exception. URL is: " + urlString);
        t.printStackTrace();
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
        }
      } finally {
        // Counted in finally so that attempts which throw also use up one of the five tries.
        retryNumber = retryNumber + 1;
      }
    } while (!isSuccessResponseCode(strHttpResponseCode) && retryNumber < 5);

    if (!isSuccessResponseCode(strHttpResponseCode)) {
      throw new RuntimeException("Unsuccessful after 5 retries. URL is: " + urlString);
    }
    // The headers come from the last attempt that read them, and HttpResponse copies them.
    return new HttpResponse(inputStream, responseHeaders);
  }

  private static boolean isSuccessResponseCode(String strHttpResponseCode) {
    return strHttpResponseCode.trim().startsWith("2");
  }

  public static InputStream getInputStreamFromHttpURL(String urlString,
                                                      String authToken) throws IOException {
    return getInputStreamFromHttpURL(urlString, authToken, "GET").getInputStream();
  }

  /**
   * Calls /auth/refresh under the orgs base URI with the current token and cookies, and returns
   * the value of the first cookie named auth, ignoring case, in the first Set-Cookie header; an
   * empty string means no such header or cookie.
   */
  public static String refreshToken(WebBaseUrl webBaseUrl) throws IOException {
    String url = "/auth/refresh";
    String orgsBaseUri = WebBaseUrl.getOrgsBaseUri(webBaseUrl.getBaseUrl());
    String path = String.format("%s%s", orgsBaseUri, url);

    HttpResponse response = getInputStreamFromHttpURL(path, webBaseUrl.getAuthToken(), "GET", webBaseUrl.getCookies());
    // The key is lower-case because HttpResponse lower-cases every header name.
    List<String> cookies = response.getHeaderFields().get("Set-Cookie".toLowerCase(Locale.ROOT));

    if (cookies == null || cookies.size() == 0) {
      return "";
    }

    List<HttpCookie> httpCookies = HttpCookie.parse(cookies.get(0));

    Optional<HttpCookie> optionalAuthCookie =
        httpCookies
            .stream()
            .filter(httpCookie -> httpCookie.getName().equalsIgnoreCase("auth"))
            .findFirst();

    if (optionalAuthCookie.isEmpty()) {
      return "";
    }

    return optionalAuthCookie.get().getValue();
  }

  public static class HttpResponse {
    InputStream inputStream;
    Map<String, List<String>> headerFields;

    public HttpResponse(InputStream inputStream, Map<String, List<String>> headerFields) {
      this.inputStream = inputStream;
      // Collectors.toMap throws IllegalStateException if two header names differ only in case,
      // since they collide after lower-casing.
      this.headerFields = headerFields.entrySet()
          .stream()
          //the key(header name) could be null, e.g. for the status line of the response
          .filter(keyValue -> keyValue.getKey() != null)
          //lowercase the keys for easier retrieval
          .collect(Collectors.toMap(keyValue -> keyValue.getKey().toLowerCase(Locale.ROOT), keyValue -> keyValue.getValue()));
    }

    public InputStream getInputStream() {
      return inputStream;
    }

    public Map<String, List<String>> getHeaderFields() {
      return headerFields;
    }
  }
}
