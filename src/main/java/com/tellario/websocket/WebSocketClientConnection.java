/*
 * Client-side WebSocket connection. Its connect URL comes from the WebBaseUrl's ws base URL plus a
 * query string from a message header, which is built at construction with a random client
 * connection id. open stores the listener and keeps an already open socket. Otherwise it shuts
 * down and closes any old socket, creates a new one on the connect URL and attaches the listener.
 * Sends and close dereference the socket field, so open must have been called first.
 */
package com.tellario.websocket;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.util.RandomString;
import com.tellario.wcs.MessageListener;
import com.tellario.wcs.WebSocket;
import com.tellario.wcs.WebSocketOptions;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSocketClientConnection extends WebSocketConnection {
    private static final Logger logger = LogManager.getLogger(WebSocketClientConnection.class);
    private final WebBaseUrl webBaseUrl;
    private final Models.WebSocketMessageHeader webSocketMessageHeader;

    public String getClientConnectionId() {
        return clientConnectionId;
    }

    private final String clientConnectionId ;
    private MessageListener messageListener;

    public WebSocket getWebSocket() {
        return webSocket;
    }

    protected WebSocket webSocket ;

    public WebSocketClientConnection(WebBaseUrl webBaseUrl, Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed webSocketMessageHeaderFixed) {
        this.webBaseUrl = webBaseUrl;
        clientConnectionId = RandomString.getRandomCode() ;
        webSocketMessageHeader = new Models.WebSocketMessageHeader(null,
                webBaseUrl, clientConnectionId,  webSocketMessageHeaderFixed);
    }

    /**
     * Splits the ws base URL into template variables, and host keeps an explicit port. For
     * example, scheme https, host h, port 8443 and path /ws give protocol wss, host h:8443 and
     * path /ws. Without a port, getPort returns -1 and host is just h.
     */
    protected Map<String, String> getUrlVariables() {
        assert !StringUtils.isEmpty(webBaseUrl.getWsBaseUrl()) ;
        URI baseURI = URI.create(webBaseUrl.getWsBaseUrl());
        Map<String, String> valueMap = new HashMap<>();
        String baseUrlScheme = getWSScheme(baseURI);
        valueMap.put("protocol", baseUrlScheme);
        valueMap.put("host", baseURI.getPort() > 0 ? baseURI.getHost() + ":" + baseURI.getPort() : baseURI.getHost());
        valueMap.put("path", baseURI.getPath());
        return valueMap;
    }

    /**
     * Maps http to ws and https to wss, ignoring case, and passes other schemes such as ws or wss
     * through unchanged. A URI with no scheme gives null from getScheme, so the comparison throws.
     */
    private static String getWSScheme(URI baseURI) {
        if(baseURI.getScheme().equalsIgnoreCase("http"))
            return "ws" ;
        else if (baseURI.getScheme().equalsIgnoreCase("https"))
            return "wss" ;
        return baseURI.getScheme() ;
    }

    public String getConnectUrl() {
        Map<String, String> valueMap = getUrlVariables() ;
        StrSubstitutor strSubstitutor = new StrSubstitutor(valueMap) ;
        String connectUrlTemplate = "${protocol}://${host}${path}?" ;
        String strConnectUrl = strSubstitutor.replace(connectUrlTemplate) +
                this.webSocketMessageHeader.getConnectQueryString();
        return strConnectUrl ;
    }

    @Override
    public WebSocketConnection open(WebSocketMessageRegistry webSocketMessageRegistry) {
        MessageListener listener = new WebSocketMessageListenerRouter(webSocketMessageRegistry) ;
        return open(listener) ;
    }

    @Override
    public WebSocketClientConnection open(MessageListener listener) {
        // The listener is stored even when the socket is already open, but only a newly created
        // socket gets it attached.
        messageListener = listener ;
        if(isOpen()) {
            return this ;
        }
        // A socket that exists but is no longer open is shut down and closed before it is
        // replaced.
        if (webSocket != null) {
            webSocket.shutDown();
            webSocket.close();
        }
        String connectUrl = getConnectUrl();
        this.webSocket = new WebSocket(connectUrl, new WebSocketOptions());
        this.webSocket.addListener(messageListener) ;
        return this ;
    }

    @Override
    public boolean isOpen() {
        return this.webSocket != null && webSocket.isOpen();
    }

    @Override
    public void send(String strMessage) {
        sendInternal(strMessage);
    }

    @Override
    public void sendInternal(String strMessage) {
        this.webSocket.send(strMessage);
    }

    @Override
    public void send(byte[] data) {
        this.webSocket.send(data);
    }

    @Override
    public void close() {
        // Requires a prior open, because webSocket stays null until then.
        this.webSocket.close();
        this.webSocket.shutDown() ;
        logger.debug("Closing the websocket connection");
    }

}
