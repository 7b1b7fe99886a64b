// Stand-in for the platform's web API server: the websocket part, served at the wsBaseUrl path. It
// reassembles the agent's __CHUNKED__ messages, prints each as one JSON line, answers the agent's
// pings with the same pingUniqueId and pushes the server's messages to a consumer app's connection.
package stubs.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class AgentSocketServer extends WebSocketServer {
    static final String CHUNK_PREFIX = "__CHUNKED__";
    static final String CHUNK_START = "__CHUNKED__START";
    static final String CHUNK_END = "__CHUNKED__END";
    /** Longer messages are sent in chunks, as the agent does (its default webSocketMaxFrameLengthInBytes). */
    static final int MAX_FRAME_LENGTH = 15000;

    /**
     * What the stand-in keeps per connection: the connect parameters and a chunked message being
     * reassembled.
     */
    private static final class Connection {
        final long id;
        final Map<String, String> parameters;
        StringBuilder chunks;
        volatile boolean attached;

        Connection(long id, Map<String, String> parameters) {
            this.id = id;
            this.parameters = parameters;
        }

        String sessionString() {
            return parameters.get("sessionString");
        }
    }

    private final WebApiStandIn standIn;
    private final AtomicLong connectionIds = new AtomicLong();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startFailure;

    AgentSocketServer(WebApiStandIn standIn, InetSocketAddress address) {
        super(address);
        this.standIn = standIn;
        setReuseAddr(true);
        // The agent's client need not answer protocol pings; it has its own ping messages.
        setConnectionLostTimeout(0);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || startFailure != null) {
                throw new IOException("The websocket server did not start", startFailure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /**
     * The agent connects at <wsBaseUrl>?wsBaseUrl=..&accessToken=..&connectionPath=..&messageType=..
     * &appBasePath=..&sessionString=..
     */
    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String[] pathAndQuery = handshake.getResourceDescriptor().split("\\?", 2);
        Map<String, String> parameters = RestHandler.parseQuery(pathAndQuery.length > 1 ? pathAndQuery[1] : null);
        Connection connection = new Connection(connectionIds.incrementAndGet(), parameters);
        socket.setAttachment(connection);
        String description = "WS OPEN " + connection.id + " " + connection.sessionString() + " " + parameters.get("messageType");
        if (!pathAndQuery[0].equals(WebApiStandIn.WS_PATH)) {
            WebApiStandIn.print(description + " refused: the path is not " + WebApiStandIn.WS_PATH);
            socket.close(CloseFrame.POLICY_VALIDATION, "Unknown path");
        } else if (standIn.tokens.verify(parameters.get("accessToken")) == null) {
            WebApiStandIn.print(description + " refused: invalid or expired accessToken");
            socket.close(CloseFrame.POLICY_VALIDATION, "Invalid or expired accessToken");
        } else {
            WebApiStandIn.print(description);
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        Connection connection = socket.getAttachment();
        if (text.startsWith(CHUNK_START)) {
            connection.chunks = new StringBuilder();
        } else if (text.startsWith(CHUNK_END)) {
            String message = connection.chunks.toString();
            connection.chunks = null;
            onWholeMessage(socket, connection, message);
        } else if (text.startsWith(CHUNK_PREFIX)) {
            connection.chunks.append(text, CHUNK_PREFIX.length(), text.length());
        } else {
            onWholeMessage(socket, connection, text);
        }
    }

    private void onWholeMessage(WebSocket socket, Connection connection, String text) {
        JsonNode message;
        try {
            message = WebApiStandIn.JSON.readTree(text);
        } catch (IOException e) {
            WebApiStandIn.print("WS UNPARSABLE " + connection.id + " " + text);
            return;
        }
        JsonNode header = message.path("webSocketMessageHeader");
        String messageType = header.path("messageType").asText();
        standIn.record(new WebApiStandIn.Received("WS", messageType, header.path("sessionString").asText(connection.sessionString()),
                header.path("operationsKey").asText(""), message), message.toString());
        try {
            standIn.appObjects.onMessage(messageType, message, reply -> send(socket, reply));
        } catch (IOException e) {
            WebApiStandIn.print("WS ERROR answering " + messageType + ": " + e);
        }
        if (messageType.equals("/agent-attach") || messageType.equals("/ca-agent-attach")) {
            connection.attached = true;
        }
        if (messageType.equals("/agent-ping-pong") || messageType.equals("/ca-agent-ping-pong")) {
            ObjectNode pong = WebApiStandIn.JSON.createObjectNode();
            pong.set("webSocketMessageHeader", header);
            pong.putObject("webSocketMessageBody").put("pingUniqueId", message.path("webSocketMessageBody").path("pingUniqueId").asText());
            send(socket, pong.toString());
            WebApiStandIn.print("SENT " + messageType + " pong " + pong.path("webSocketMessageBody").path("pingUniqueId").asText()
                    + " on " + connection.id);
        }
    }

    /**
     * Sends a server message on the session's newest open connection, preferring the one the
     * agent attached on, with the header fields the agent reads; returns the operations key.
     */
    String push(String sessionString, String messageType, JsonNode body) {
        WebSocket socket = getConnections().stream()
                .filter(s -> s.isOpen() && s.getAttachment() != null
                        && sessionString.equals(((Connection) s.getAttachment()).sessionString()))
                .max(Comparator.<WebSocket, Boolean>comparing(s -> ((Connection) s.getAttachment()).attached)
                        .thenComparing(s -> ((Connection) s.getAttachment()).id))
                .orElseThrow(() -> new IllegalStateException("No open websocket of " + sessionString));
        Connection connection = socket.getAttachment();
        String operationsKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        ObjectNode message = WebApiStandIn.JSON.createObjectNode();
        ObjectNode header = message.putObject("webSocketMessageHeader");
        header.put("connectionId", String.valueOf(connection.id));
        header.put("messageType", messageType);
        header.put("accessToken", standIn.tokens.jwt(sessionString));
        header.put("connectionPath", "/user-terminal");
        header.put("wsBaseUrl", "/job-stream");
        header.put("appBasePath", "flows");
        header.put("sessionString", sessionString);
        header.put("operationsKey", operationsKey);
        header.put("clientConnectionId", "");
        message.set("webSocketMessageBody", body);
        send(socket, message.toString());
        WebApiStandIn.print("SENT " + messageType + " operationsKey " + operationsKey + " on " + connection.id + " " + sessionString);
        return operationsKey;
    }

    private static void send(WebSocket socket, String text) {
        synchronized (socket) {
            if (text.length() <= MAX_FRAME_LENGTH) {
                socket.send(text);
                return;
            }
            socket.send(CHUNK_START);
            for (int start = 0; start < text.length(); start += MAX_FRAME_LENGTH) {
                socket.send(CHUNK_PREFIX + text.substring(start, Math.min(text.length(), start + MAX_FRAME_LENGTH)));
            }
            socket.send(CHUNK_END);
        }
    }

    void closeAll() {
        for (WebSocket socket : getConnections()) {
            socket.close(CloseFrame.GOING_AWAY, "Closed by the web API stand-in");
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Connection connection = socket.getAttachment();
        WebApiStandIn.print("WS CLOSE " + (connection == null ? "?" : connection.id + " " + connection.sessionString())
                + " code " + code + (remote ? " by the agent" : " by the stand-in"));
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket == null) {
            startFailure = e;
            started.countDown();
        }
        WebApiStandIn.print("WS ERROR " + e);
    }
}
