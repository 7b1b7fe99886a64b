// Stand-in for the platform's web API server: the program itself. It starts the REST server
// (RestHandler) and the websocket server (AgentSocketServer) on localhost, prints the -token for
// the agent, reads server messages to push from standard input, and is the API that tests use to
// run it in-process.
package stubs.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class WebApiStandIn {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String HOST = "localhost";
    static final String WS_PATH = "/ws";
    static final String SETTINGS_FILE = "standin.json";

    /**
     * One REST call or one websocket message that the agent sent.
     */
    public static final class Received {
        /** "REST" or "WS". */
        public final String channel;
        /** REST: method, app base path and resource, e.g. "POST /exec/swlh/attach"; WS: the message type, e.g. "/agent-attach". */
        public final String name;
        public final String sessionString;
        /** REST: what the call carried or got, e.g. the log type "AGENT_ATTACH_STARTED" or the host status "SHUTDOWN"; WS: the operations key. */
        public final String detail;
        /** REST: the request body, or null; WS: the whole message. */
        public final JsonNode json;

        Received(String channel, String name, String sessionString, String detail, JsonNode json) {
            this.channel = channel;
            this.name = name;
            this.sessionString = sessionString;
            this.detail = detail;
            this.json = json;
        }

        /** WS: the message body; REST: the request body. */
        public JsonNode body() {
            return "WS".equals(channel) ? json.path("webSocketMessageBody") : json;
        }

        @Override
        public String toString() {
            return channel + " " + name + " " + sessionString + " " + detail;
        }
    }

    final Path dataDir;
    final JsonNode settings;
    final Tokens tokens;
    final AppObjectHandler appObjects = new AppObjectHandler(this);
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final ExecutorService httpExecutor;
    private final HttpServer httpServer;
    private final AgentSocketServer socketServer;

    private WebApiStandIn(int port, int wsPort, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.settings = JSON.readTree(this.dataDir.resolve(SETTINGS_FILE).toFile());
        this.socketServer = new AgentSocketServer(this, new InetSocketAddress(HOST, wsPort));
        this.socketServer.startAndWait();
        this.httpServer = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        this.tokens = new Tokens(settings.path("userName").asText(),
                settings.path("tokenTtlSeconds").asLong(3600),
                "http://" + HOST + ":" + httpServer.getAddress().getPort(),
                "ws://" + HOST + ":" + socketServer.getPort() + WS_PATH);
        this.httpExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "web-api-stand-in-rest");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.createContext("/", new RestHandler(this));
        httpServer.setExecutor(httpExecutor);
        httpServer.start();
    }

    /**
     * Starts the REST server on the port (0 picks a free one) and the websocket server on the next
     * port (or a free one too when the port is 0).
     */
    public static WebApiStandIn start(int port, Path dataDir) throws IOException {
        return start(port, port == 0 ? 0 : port + 1, dataDir);
    }

    public static WebApiStandIn start(int port, int wsPort, Path dataDir) throws IOException {
        return new WebApiStandIn(port, wsPort, dataDir);
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    public int wsPort() {
        return socketServer.getPort();
    }

    /**
     * The value to pass to the agent as -token: the host's WebBaseUrl, base64.
     */
    public String token() {
        return tokens.webBaseUrlToken(hostSessionString());
    }

    /**
     * Sends a server message to the first consumer app of the settings and returns its
     * operations key, which the agent's answers carry.
     */
    public String send(String messageType, String bodyJson) {
        return send(settings.path("consumerApps").path(0).path("id").asLong(), messageType, bodyJson);
    }

    public String send(long consumerAppId, String messageType, String bodyJson) {
        JsonNode body;
        try {
            body = JSON.readTree(bodyJson == null || bodyJson.isBlank() ? "{}" : bodyJson);
        } catch (IOException e) {
            throw new IllegalArgumentException("The body is not JSON: " + bodyJson, e);
        }
        stringifyEncodedFields(body);
        return socketServer.push(consumerSessionString(consumerAppId), messageType, body);
    }

    public List<Received> received() {
        return List.copyOf(received);
    }

    /**
     * Waits for the first received call or message that matches.
     */
    public Received awaitReceived(Predicate<Received> predicate, Duration timeout) throws InterruptedException {
        long deadline = System.nanoTime() + timeout.toNanos();
        do {
            for (Received r : received) {
                if (predicate.test(r)) {
                    return r;
                }
            }
            Thread.sleep(100);
        } while (System.nanoTime() < deadline);
        throw new IllegalStateException("Nothing matching was received in " + timeout + "; received: "
                + received.stream().map(r -> r.name).collect(Collectors.joining(", ")));
    }

    /**
     * Closes every open websocket, as a server going away would.
     */
    public void closeSockets() {
        socketServer.closeAll();
    }

    public void stop() {
        httpServer.stop(0);
        httpExecutor.shutdownNow();
        try {
            socketServer.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    String hostSessionString() {
        return "zpss_" + settings.path("instanceId").asText() + "_all_" + settings.path("hostId").asText();
    }

    String consumerSessionString(long consumerAppId) {
        return "zpss_" + settings.path("instanceId").asText() + "_" + consumerAppId + "_" + settings.path("hostId").asText();
    }

    void record(Received r, String line) {
        received.add(r);
        print(line);
    }

    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /**
     * Lets a pushed body give these string fields (JSON text) as plain JSON.
     */
    private static void stringifyEncodedFields(JsonNode node) {
        if (node instanceof ObjectNode) {
            ObjectNode object = (ObjectNode) node;
            for (String field : List.of("filterCollectionAsEncodedJSONString", "additionalPropsValue")) {
                if (object.path(field).isContainerNode()) {
                    object.put(field, object.get(field).toString());
                }
            }
        }
        List<JsonNode> children = new ArrayList<>();
        node.elements().forEachRemaining(children::add);
        children.forEach(WebApiStandIn::stringifyEncodedFields);
    }

    /**
     * Arguments: the data folder (default stubs/data) and the REST port (default the system
     * property standin.port, else 8090); the websocket port is the system property standin.wsPort,
     * else the next port. Each stdin line "<message type> <body JSON>" is pushed to the agent;
     * the line "close" closes every websocket.
     */
    public static void main(String[] args) throws Exception {
        Path dataDir = Path.of(args.length > 0 ? args[0] : "stubs/data");
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("standin.port", "8090"));
        int wsPort = Integer.getInteger("standin.wsPort", port == 0 ? 0 : port + 1);
        WebApiStandIn standIn = start(port, wsPort, dataDir);
        print("STAND-IN REST http://" + HOST + ":" + standIn.port() + " websocket ws://" + HOST + ":" + standIn.wsPort()
                + WS_PATH + " data " + standIn.dataDir);
        print("TOKEN " + standIn.token());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = stdin.readLine(); line != null; line = stdin.readLine()) {
            String command = line.trim();
            try {
                if (command.equals("close")) {
                    standIn.closeSockets();
                } else if (!command.isEmpty()) {
                    String[] typeAndBody = command.split("\\s+", 2);
                    standIn.send(typeAndBody[0], typeAndBody.length > 1 ? typeAndBody[1] : "{}");
                }
            } catch (RuntimeException e) {
                print("ERROR " + e.getMessage());
            }
        }
        // Without input (e.g. started in the background) it keeps serving until it is killed.
        Thread.currentThread().join();
    }
}
