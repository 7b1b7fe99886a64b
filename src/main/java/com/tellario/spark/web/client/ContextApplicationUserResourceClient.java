/*
 * Fetches the current Version from /user/currentVersion under the context app base path, with no
 * path or query params, and returns the parsed response output.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.context.versioning.Version;

public class ContextApplicationUserResourceClient extends WebClient {
  public ContextApplicationUserResourceClient() {
    super(WebBaseUrl.CONTEXT_APP_BASE_PATH);
  }

  public ContextApplicationUserResourceClient(
      WebBaseUrl webBaseUrl) {
    super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.CONTEXT_APP_BASE_PATH));
  }


  public Version getCurrentVersion() {
    String url = "/user/currentVersion";

    return getUrl(
        url,
        Version.class)
        .getOutput();
  }
}
