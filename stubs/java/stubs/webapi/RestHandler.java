// Stand-in for the platform's web API server: the REST part. It answers each call that the agent's
// clients (src/main/java/com/tellario/spark/web/client) make at /<app base path>/<session string>/...,
// computed from the request or read from the data folder, and prints one line per call.
package stubs.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

final class RestHandler implements HttpHandler {
    private static final String JSON_TYPE = "application/json";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    private static final String JOB_DEFINITION_ROUTE = "GET /exec/job-definition/default/filter/";

    private final WebApiStandIn standIn;
    private final AtomicLong processIds = new AtomicLong();
    private final AtomicLong logIds = new AtomicLong();

    RestHandler(WebApiStandIn standIn) {
        this.standIn = standIn;
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String detail;
        /** Printed after the detail, not recorded. */
        String note = "";
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, String body, String detail) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
            this.detail = detail;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = parseQuery(rawQuery);
        // The path is /<app base path>/<session string>/<resource>.
        String[] segments = path.split("/", 4);
        String sessionString = segments.length > 2 ? segments[2] : "";
        String route = segments.length > 3 ? method + " /" + segments[1] + "/" + segments[3] : method + " " + path;
        byte[] requestBytes = exchange.getRequestBody().readAllBytes();
        JsonNode requestBody = null;
        Reply reply;
        try {
            if (requestBytes.length > 0) {
                // A body of octets (an app-object write part's CSV) is kept as text.
                requestBody = "application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                        ? TextNode.valueOf(new String(requestBytes, StandardCharsets.UTF_8)) : WebApiStandIn.JSON.readTree(requestBytes);
            }
            if (route.equals("GET /orgs/auth/refresh")) {
                reply = refresh(exchange);
            } else if (standIn.tokens.verify(bearer(exchange)) == null) {
                reply = new Reply(401, TEXT_TYPE, "The token is not valid", "invalid or expired token");
            } else {
                reply = dispatch(route, sessionString, query, requestBody);
            }
        } catch (Exception e) {
            reply = new Reply(500, TEXT_TYPE, String.valueOf(e), "failed: " + e);
        }
        String line = "REST " + method + " " + path + (rawQuery == null ? "" : "?" + rawQuery)
                + " -> " + reply.status + " " + reply.detail + reply.note;
        standIn.record(new WebApiStandIn.Received("REST", route, sessionString, reply.detail, requestBody), line);
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(String route, String sessionString, Map<String, String> query, JsonNode body) throws IOException {
        switch (route) {
            case "POST /exec/swlh/attach":
                return attachHost(sessionString, query.get("affinityLabel"));
            case "POST /exec/swlh/process/attach":
                return attachProcess(sessionString);
            case "POST /exec/swlh/status":
                String status = enumName("com.tellario.spark.model.exec.SparkWebLauncherHost$SWLHStatus",
                        body.path("swlhostStatusValue").asInt());
                Reply statusReply = new Reply(200, JSON_TYPE, "1", status);
                statusReply.note = " of host " + body.path("id").asText();
                return statusReply;
            case "POST /exec/execution-log/index":
                String logType = enumName("com.tellario.spark.model.exec.LogMessageType", body.path("jobLogMessageTypeValue").asInt());
                Reply logReply = new Reply(200, JSON_TYPE, String.valueOf(logIds.incrementAndGet()), logType);
                logReply.note = " " + body.path("additionalPropsValue").asText().replaceAll("\\s+", "");
                return logReply;
            case "GET /orgs/entity-config/labeled/current/effective":
                return labeledConfig(query.get("label"));
            case "GET /context/user/currentVersion":
                return currentVersion(projectId(query));
            case "GET /flows/dag/all":
                return filters(projectId(query));
            case "GET /context/dag-context/root":
                return projects();
            case "GET /orgs/data-connection/connection/current/all":
                return dataConnections();
            default:
                if (route.startsWith(JOB_DEFINITION_ROUTE)) {
                    return defaultJobDefinition(Long.parseLong(route.substring(JOB_DEFINITION_ROUTE.length())), projectId(query));
                }
                Reply appObjectReply = standIn.appObjects.rest(route, query, body);
                if (appObjectReply != null) {
                    return appObjectReply;
                }
                return new Reply(404, TEXT_TYPE, "No such resource in the stand-in: " + route, "not served");
        }
    }

    /**
     * A new JWT with the claims of the caller's token, taken from the Authorization header or else
     * from the "refresh" cookie, goes back in the "auth" cookie.
     */
    private Reply refresh(HttpExchange exchange) {
        String refreshed = standIn.tokens.refreshed(bearer(exchange));
        if (refreshed == null) {
            refreshed = standIn.tokens.refreshed(cookies(exchange).get("refresh"));
        }
        if (refreshed == null) {
            return new Reply(401, TEXT_TYPE, "No valid token or refresh cookie", "no valid token or refresh cookie");
        }
        Reply reply = new Reply(200, TEXT_TYPE, "refreshed", "new token in the auth cookie");
        reply.headers.put("Set-Cookie", "auth=" + refreshed + "; Path=/; HttpOnly");
        return reply;
    }

    /**
     * The host id comes from the caller's session string; the label is the one asked for, or the
     * settings' label when none is. One access token per consumer app of the settings.
     */
    private Reply attachHost(String sessionString, String askedLabel) {
        String[] session = sessionString.split("_", 4);
        String hostId = session[3];
        String label = askedLabel == null || askedLabel.isBlank() ? standIn.settings.path("affinityLabel").asText() : askedLabel;
        ObjectNode result = WebApiStandIn.JSON.createObjectNode();
        ObjectNode host = result.putObject("sparkWebLauncherHost");
        host.put("id", Long.parseLong(hostId));
        host.put("affinityLabel", label);
        host.put("swlhostStatusValue", 1);
        result.put("reissuedSWLHToken", standIn.tokens.webBaseUrlToken(sessionString));
        ArrayNode accessTokens = result.putArray("accessToken");
        for (JsonNode consumerApp : standIn.settings.path("consumerApps")) {
            accessTokens.add(standIn.tokens.webBaseUrlToken("zpss_" + session[1] + "_" + consumerApp.path("id").asText() + "_" + hostId));
        }
        return new Reply(200, JSON_TYPE, result.toString(), "host " + hostId + " label " + label + ", "
                + accessTokens.size() + " consumer app token(s)");
    }

    private Reply attachProcess(String sessionString) {
        String[] session = sessionString.split("_", 4);
        long consumerAppId = Long.parseLong(session[2]);
        String consumerAppCode = session[2];
        for (JsonNode consumerApp : standIn.settings.path("consumerApps")) {
            if (consumerApp.path("id").asLong() == consumerAppId) {
                consumerAppCode = consumerApp.path("code").asText();
            }
        }
        long processId = processIds.incrementAndGet();
        ObjectNode context = WebApiStandIn.JSON.createObjectNode();
        context.put("instanceId", Long.parseLong(session[1]));
        context.put("consumerAppId", consumerAppId);
        context.put("instanceCode", standIn.settings.path("instanceCode").asText());
        context.put("consumerAppCode", consumerAppCode);
        context.put("swlhpid", processId);
        return new Reply(200, JSON_TYPE, context.toString(), "process " + processId + " of consumer app " + consumerAppId
                + " on host " + session[3]);
    }

    /**
     * labeled-config-<label>.conf when there is one, else labeled-config.conf.
     */
    private Reply labeledConfig(String label) throws IOException {
        Path file = standIn.dataDir.resolve("labeled-config-" + label + ".conf");
        if (label == null || label.isBlank() || !Files.exists(file)) {
            file = standIn.dataDir.resolve("labeled-config.conf");
        }
        return new Reply(200, TEXT_TYPE, Files.readString(file), "label " + label + " from " + file.getFileName());
    }

    private Reply currentVersion(long projectId) {
        ObjectNode version = WebApiStandIn.JSON.createObjectNode();
        version.put("id", projectId);
        version.put("name", "current");
        version.put("versionTypeValue", 2);
        version.put("dagContextId", projectId);
        return new Reply(200, JSON_TYPE, version.toString(), "main version " + projectId + " of project " + projectId);
    }

    /**
     * The persisted filters of a project: filters/project-<id>.json.
     */
    private Reply filters(long projectId) throws IOException {
        Path file = standIn.dataDir.resolve("filters").resolve("project-" + projectId + ".json");
        if (!Files.exists(file)) {
            return new Reply(200, JSON_TYPE, "[]", "project " + projectId + ": no filters");
        }
        String filters = Files.readString(file);
        return new Reply(200, JSON_TYPE, filters, "project " + projectId + ": "
                + WebApiStandIn.JSON.readTree(filters).size() + " filters");
    }

    /**
     * One root data project per filters/project-<id>.json, and the application group of
     * app-objects/model.json (AppObjectHandler).
     */
    private Reply projects() throws IOException {
        ArrayNode projects = WebApiStandIn.JSON.createArrayNode();
        try (Stream<Path> files = Files.list(standIn.dataDir.resolve("filters"))) {
            files.map(file -> file.getFileName().toString())
                    .filter(name -> name.matches("project-\\d+\\.json"))
                    .map(name -> Long.parseLong(name.replaceAll("\\D", "")))
                    .sorted()
                    .forEach(id -> projects.addObject().put("id", id).put("name", "project " + id).put("dagContextTypeValue", 1));
        }
        String detail = projects.size() + " project(s)";
        standIn.appObjects.addApplicationGroups(projects);
        return new Reply(200, JSON_TYPE, projects.toString(), detail);
    }

    /**
     * data-connections.json, with a relative basePath resolved against the data folder.
     */
    private Reply dataConnections() throws IOException {
        JsonNode connections = WebApiStandIn.JSON.readTree(standIn.dataDir.resolve("data-connections.json").toFile());
        for (JsonNode connection : connections) {
            for (JsonNode field : connection.path("connectionFields")) {
                String value = field.path("connectionFieldValue").asText();
                if (field.path("connectionTypeField").path("keyName").asText().equals("basePath") && !Path.of(value).isAbsolute()) {
                    ((ObjectNode) field).put("connectionFieldValue",
                            standIn.dataDir.resolve(value).normalize().toString().replace('\\', '/'));
                }
            }
        }
        return new Reply(200, JSON_TYPE, connections.toString(), connections.size() + " connection(s)");
    }

    /**
     * The entry of job-definitions.json for the filter, else a default with no additional props.
     */
    private Reply defaultJobDefinition(long filterId, long projectId) throws IOException {
        Path file = standIn.dataDir.resolve("job-definitions.json");
        if (Files.exists(file)) {
            for (JsonNode jobDefinition : WebApiStandIn.JSON.readTree(file.toFile())) {
                if (jobDefinition.path("persistedFilterId").asLong() == filterId) {
                    return new Reply(200, JSON_TYPE, jobDefinition.toString(), "from job-definitions.json");
                }
            }
        }
        ObjectNode jobDefinition = WebApiStandIn.JSON.createObjectNode();
        jobDefinition.put("id", filterId);
        jobDefinition.put("persistedFilterId", filterId);
        jobDefinition.put("name", "Default job definition of filter " + filterId);
        jobDefinition.put("rootDagContextId", projectId);
        jobDefinition.put("additionalPropsValue", "{}");
        return new Reply(200, JSON_TYPE, jobDefinition.toString(), "computed default");
    }

    private long projectId(Map<String, String> query) {
        String dagContextId = query.get("dagContextId");
        return dagContextId == null || dagContextId.equals("null") ? standIn.settings.path("defaultProjectId").asLong(1)
                : Long.parseLong(dagContextId);
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split("[;,]")) {
                String[] nameAndValue = cookie.trim().split("=", 2);
                if (nameAndValue.length == 2 && !nameAndValue[0].startsWith("$")) {
                    cookies.put(nameAndValue[0], nameAndValue[1].replace("\"", ""));
                }
            }
        }
        return cookies;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] nameAndValue = parameter.split("=", 2);
                query.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /**
     * The name of the project's enum constant for a wire value, looked up on the agent's classes;
     * the number itself when they are not at hand.
     */
    private static String enumName(String enumClassName, int value) {
        try {
            Object constant = Class.forName(enumClassName).getMethod("valueOf", int.class).invoke(null, value);
            return constant == null ? String.valueOf(value) : constant.toString();
        } catch (ReflectiveOperationException | LinkageError e) {
            return String.valueOf(value);
        }
    }
}
