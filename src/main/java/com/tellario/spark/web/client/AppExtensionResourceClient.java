/*
 * Sends a custom script to be run remotely over a websocket and blocks for its typed result. The
 * single method builds a two-level message header: the outer header carries the current
 * principal's JWT token and session string, and the inner fixed header carries the route segments.
 * It then copies the principal's headers into the script as query params before wrapping the
 * script in a message and sending it.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessage;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageHeader;
import com.tellario.core.model.ws.messaging.Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed;
import com.tellario.spark.model.exec.ws.messaging.AppExtensionCustomScript;
import com.tellario.spark.model.exec.ws.messaging.AppExtensionCustomScriptResult;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppExtensionResourceClient extends WebClient {
  private static final Logger logger = LogManager.getLogger(AppExtensionResourceClient.class);

  public AppExtensionResourceClient() {
    super(WebBaseUrl.DATA_TYPE_BASE_PATH);
  }

  public AppExtensionResourceClient(WebBaseUrl webBaseUrl) {
    super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH));
  }

  /**
   * The supplied Runnable is passed unchanged to executeOperationOnWebSocket, along with the
   * expected result class.
   */
  public AppExtensionCustomScriptResult executeCustomScript(AppExtensionCustomScript appExtensionCustomScript, Runnable runEveryIntervalWhileWaitingForOperationResult) {
    String url = "/execute-custom-script";

    WebSocketMessageHeaderFixed webSocketMessageHeaderFixed = new WebSocketMessageHeaderFixed(
            url,
            "/remote-agent",
            "/app-api");


    // Credentials come from the current principal's WebBaseUrl, not from the one given to the
    // constructor.
    WebBaseUrl webBaseUrl = BasePrincipal.getCurrent().getWebBaseUrl();

    WebSocketMessageHeader webSocketMessageHeader = new WebSocketMessageHeader(
            "",
            webBaseUrl.getJWTToken(),
            WebBaseUrl.DATA_TYPE_BASE_PATH,
            webBaseUrl.getSessionString(),
            "",
            webSocketMessageHeaderFixed
    );

    // The headers are merged into a fresh map, and putAll never alters the source maps.
    // getHeadersToSend is applied second, so on a duplicate key its value wins.
    HashMap<String, String> headersToSend = new HashMap<>();
    headersToSend.putAll(webBaseUrl.getHeaders());
    headersToSend.putAll(webBaseUrl.getHeadersToSend());

    appExtensionCustomScript.setQueryParams(headersToSend);

    WebSocketMessage<AppExtensionCustomScript> appExtensionCustomScriptWebSocketMessage = new WebSocketMessage<>(webSocketMessageHeader, appExtensionCustomScript);

    logger.info("The returned message is : " + appExtensionCustomScriptWebSocketMessage);


    return executeOperationOnWebSocket(
            appExtensionCustomScriptWebSocketMessage,
            AppExtensionCustomScriptResult.class,
            runEveryIntervalWhileWaitingForOperationResult);

  }
}
