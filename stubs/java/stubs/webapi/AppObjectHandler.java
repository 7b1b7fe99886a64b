// Stand-in for the platform's web API server: the app-object part. It serves what the agent's
// app-object data source (cloud.prirolix.spark.providers.appobject) asks for, from the data
// folder's app-objects/model.json (one application group with its instance, app instances, data
// types and read/write SQL) and app-objects/objects-<struct type id>.csv (the objects, one
// pipe-separated row a line): REST calls at /datatypes/<session string>/..., and the websocket
// messages /read-app-object-part (rows in chunks, then "\0"), /perform-upgrade (validate and
// commit of a write) and /execute-custom-script (push-down SQL, recorded, not run).
package stubs.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class AppObjectHandler {
    static final String APP = "datatypes";
    static final String MODEL_FILE = "app-objects/model.json";
    /** Rows per websocket message of a read. */
    static final int ROWS_PER_CHUNK = 500;
    static final String END_OF_ROWS = "\0";

    private static final String JSON_TYPE = "application/json";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    private static final Pattern APP_INSTANCE = Pattern.compile("GET /datatypes/application-instance/current/ag/(\\d+)/adt/(\\d+)");
    private static final Pattern READ_SQL = Pattern.compile("GET /datatypes/app-api/app-object-read-sql/(\\d+)");
    private static final Pattern WRITE_SQL = Pattern.compile("GET /datatypes/app-api/app-object-write-sql/(\\d+)");
    private static final Pattern WRITE_PART = Pattern.compile("POST /datatypes/app-api/app-object/write/part/(\\d+)");
    private static final Pattern WRITE_VALIDATE = Pattern.compile("POST /datatypes/app-api/app-object/write/validate/(\\d+)");
    private static final Pattern WRITE_COMMIT = Pattern.compile("POST /datatypes/app-api/app-object/write/commit/(\\d+)");

    /** A write between its start and its commit: the parts started for it and the rows they staged. */
    private static final class Write {
        final long structTypeId;
        final Map<Long, List<String>> rowsByPart = new ConcurrentHashMap<>();
        final List<Long> committedParts = new ArrayList<>();

        Write(long structTypeId) {
            this.structTypeId = structTypeId;
        }
    }

    private final WebApiStandIn standIn;
    private final AtomicLong writeIds = new AtomicLong(7000);
    private final AtomicLong partIds = new AtomicLong(8000);
    private final Map<Long, Write> writes = new ConcurrentHashMap<>();
    private final Map<Long, Write> writesByPart = new ConcurrentHashMap<>();

    AppObjectHandler(WebApiStandIn standIn) {
        this.standIn = standIn;
    }

    /**
     * The model of the data folder, read on each call so that a test may change it; null when the
     * folder has none.
     */
    private JsonNode model() throws IOException {
        Path file = standIn.dataDir.resolve(MODEL_FILE);
        return Files.exists(file) ? WebApiStandIn.JSON.readTree(file.toFile()) : null;
    }

    Path objectsFile(long structTypeId) {
        return standIn.dataDir.resolve("app-objects").resolve("objects-" + structTypeId + ".csv");
    }

    /**
     * The application group goes into the list of root DAG contexts beside the data projects.
     */
    void addApplicationGroups(ArrayNode rootContexts) throws IOException {
        JsonNode model = model();
        if (model != null) {
            rootContexts.add(model.path("applicationGroup"));
        }
    }

    /**
     * The reply to an app-object REST call (route "METHOD /datatypes/<resource>"), or null when the
     * route is not one of them.
     */
    RestHandler.Reply rest(String route, Map<String, String> query, JsonNode body) throws IOException {
        JsonNode model = model();
        if (model == null || !route.contains(" /" + APP + "/")) {
            return null;
        }
        Matcher matcher;
        switch (route) {
            case "GET /datatypes/application-group-admin/ag-instance":
                JsonNode groupInstance = model.path("applicationGroupInstance");
                if (!String.valueOf(groupInstance.path("rootDAGContextId").asLong()).equals(query.get("rootDAGContextId"))) {
                    return new RestHandler.Reply(404, TEXT_TYPE, "No application group instance of " + query.get("rootDAGContextId"),
                            "no instance of application group " + query.get("rootDAGContextId"));
                }
                return new RestHandler.Reply(200, JSON_TYPE, groupInstance.toString(), "instance " + groupInstance.path("id").asLong());
            case "GET /datatypes/data-type/all-current":
                return list(model.path("dataTypes"), "data type(s)");
            case "GET /datatypes/data-type/current-struct-fields":
                return list(model.path("structFields"), "struct field(s)");
            case "GET /datatypes/data-type/current-app-structs":
                return list(model.path("applicationStructMappings"), "application struct mapping(s)");
            case "GET /datatypes/data-type/current-app-data-types":
                ArrayNode applications = WebApiStandIn.JSON.createArrayNode();
                model.path("dataTypes").forEach(dataType -> {
                    if (dataType.path("dataTypeEnumValue").asInt() == 18) {
                        applications.add(dataType);
                    }
                });
                return list(applications, "application data type(s)");
            case "POST /datatypes/app-api/app-object/write/start":
                long writeId = writeIds.incrementAndGet();
                long structTypeId = body.path("appObjectDataSourceVO").path("structTypeId").asLong();
                writes.put(writeId, new Write(structTypeId));
                return new RestHandler.Reply(200, JSON_TYPE, String.valueOf(writeId), "write " + writeId + " of struct type " + structTypeId);
            case "POST /datatypes/app-api/app-object/write/part/start":
                long partWriteId = body.path("appObjectWriteVO").path("appObjectWriteStateId").asLong();
                Write write = writes.get(partWriteId);
                if (write == null) {
                    return new RestHandler.Reply(404, TEXT_TYPE, "No write " + partWriteId, "no write " + partWriteId);
                }
                long partId = partIds.incrementAndGet();
                write.rowsByPart.put(partId, new ArrayList<>());
                writesByPart.put(partId, write);
                return new RestHandler.Reply(200, JSON_TYPE, String.valueOf(partId), "part " + partId + " of write " + partWriteId);
            case "POST /datatypes/app-api/app-object/write/part/commit":
                long committedPart = body.path("appObjectWritePartitionStateId").asLong();
                Write committedWrite = writesByPart.get(committedPart);
                if (committedWrite == null) {
                    return new RestHandler.Reply(404, TEXT_TYPE, "No part " + committedPart, "no part " + committedPart);
                }
                synchronized (committedWrite) {
                    committedWrite.committedParts.add(committedPart);
                }
                return new RestHandler.Reply(200, JSON_TYPE, "1", "part " + committedPart + " committed");
            default:
                break;
        }
        if ((matcher = APP_INSTANCE.matcher(route)).matches()) {
            return appInstance(model, Long.parseLong(matcher.group(1)), Long.parseLong(matcher.group(2)));
        }
        if ((matcher = READ_SQL.matcher(route)).matches()) {
            return sql(model.path("readSql"), matcher.group(1), "read");
        }
        if ((matcher = WRITE_SQL.matcher(route)).matches()) {
            return sql(model.path("writeSql"), matcher.group(1), "write");
        }
        if ((matcher = WRITE_PART.matcher(route)).matches()) {
            return stage(Long.parseLong(matcher.group(1)), body == null ? "" : body.asText());
        }
        if ((matcher = WRITE_VALIDATE.matcher(route)).matches()) {
            long id = Long.parseLong(matcher.group(1));
            if (!writes.containsKey(id)) {
                return new RestHandler.Reply(404, TEXT_TYPE, "No write " + id, "no write " + id);
            }
            // Every staged row passes.
            return new RestHandler.Reply(200, TEXT_TYPE, "{\"errorCount\": 0}", "write " + id + ": 0 error(s)");
        }
        if ((matcher = WRITE_COMMIT.matcher(route)).matches()) {
            return commit(Long.parseLong(matcher.group(1)));
        }
        return null;
    }

    private static RestHandler.Reply list(JsonNode items, String what) {
        return new RestHandler.Reply(200, JSON_TYPE, items.toString(), items.size() + " " + what);
    }

    /**
     * The app instance of the application in the group, with its group instance in it.
     */
    private static RestHandler.Reply appInstance(JsonNode model, long applicationGroupId, long applicationDataTypeId) {
        JsonNode groupInstance = model.path("applicationGroupInstance");
        for (JsonNode appInstance : model.path("appInstances")) {
            if (groupInstance.path("rootDAGContextId").asLong() == applicationGroupId
                    && appInstance.path("applicationDataTypeId").asLong() == applicationDataTypeId) {
                ObjectNode reply = appInstance.deepCopy();
                reply.set("applicationGroupInstance", groupInstance);
                return new RestHandler.Reply(200, JSON_TYPE, reply.toString(), "app instance " + appInstance.path("id").asLong());
            }
        }
        return new RestHandler.Reply(404, TEXT_TYPE, "No app instance of application " + applicationDataTypeId + " in group " + applicationGroupId,
                "no app instance of application " + applicationDataTypeId + " in group " + applicationGroupId);
    }

    private static RestHandler.Reply sql(JsonNode sqlByStructType, String structTypeId, String what) {
        if (!sqlByStructType.has(structTypeId)) {
            return new RestHandler.Reply(404, TEXT_TYPE, "No " + what + " SQL of struct type " + structTypeId,
                    "no " + what + " SQL of struct type " + structTypeId);
        }
        return new RestHandler.Reply(200, TEXT_TYPE, sqlByStructType.path(structTypeId).asText(), what + " SQL of struct type " + structTypeId);
    }

    /**
     * One request of a part: CSV rows, one a line; the reply is how many it held.
     */
    private RestHandler.Reply stage(long partId, String csv) {
        Write write = writesByPart.get(partId);
        if (write == null) {
            return new RestHandler.Reply(404, TEXT_TYPE, "No part " + partId, "no part " + partId);
        }
        List<String> rows = Arrays.stream(csv.split("\n")).filter(row -> !row.isEmpty()).collect(Collectors.toList());
        synchronized (write) {
            write.rowsByPart.get(partId).addAll(rows);
        }
        return new RestHandler.Reply(200, TEXT_TYPE, String.valueOf(rows.size()), rows.size() + " row(s) staged in part " + partId);
    }

    /**
     * The rows of the committed parts are appended to the objects of the struct type.
     */
    private RestHandler.Reply commit(long writeId) throws IOException {
        Write write = writes.remove(writeId);
        if (write == null) {
            return new RestHandler.Reply(404, TEXT_TYPE, "No write " + writeId, "no write " + writeId);
        }
        List<String> rows = new ArrayList<>();
        synchronized (write) {
            write.committedParts.forEach(partId -> {
                rows.addAll(write.rowsByPart.get(partId));
                writesByPart.remove(partId);
            });
        }
        Path file = objectsFile(write.structTypeId);
        synchronized (this) {
            Files.createDirectories(file.getParent());
            Files.write(file, rows, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return new RestHandler.Reply(200, JSON_TYPE, String.valueOf(rows.size()), rows.size() + " row(s) appended to " + file.getFileName());
    }

    /**
     * Answers the app-object websocket messages through reply; false for other message types.
     */
    boolean onMessage(String messageType, JsonNode message, Consumer<String> reply) throws IOException {
        JsonNode body = message.path("webSocketMessageBody");
        switch (messageType) {
            case "/read-app-object-part":
                read(body.path("appObjectDataSourceVO").path("structTypeId").asLong(), reply);
                return true;
            case "/perform-upgrade":
                reply.accept(performUpgrade(message.path("webSocketMessageHeader"), body));
                return true;
            case "/execute-custom-script":
                ObjectNode result = WebApiStandIn.JSON.createObjectNode();
                result.putArray("warningMessages");
                result.putArray("queryExecutionResult");
                // The agent reads the answer of this operation as the result body itself.
                reply.accept(result.toString());
                WebApiStandIn.print("APP-OBJECTS recorded the SQL of app instance " + body.path("appInstanceId").asLong()
                        + " (not run): " + body.path("customSql").asText().replaceAll("\\s+", " "));
                return true;
            default:
                return false;
        }
    }

    private void read(long structTypeId, Consumer<String> reply) throws IOException {
        Path file = objectsFile(structTypeId);
        List<String> rows = Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
        rows = rows.stream().filter(row -> !row.isEmpty()).collect(Collectors.toList());
        for (int start = 0; start < rows.size(); start += ROWS_PER_CHUNK) {
            reply.accept(String.join("\n", rows.subList(start, Math.min(rows.size(), start + ROWS_PER_CHUNK))));
        }
        reply.accept(END_OF_ROWS);
        WebApiStandIn.print("APP-OBJECTS sent " + rows.size() + " row(s) of struct type " + structTypeId);
    }

    /**
     * A REST call carried over the websocket: served as the same call over HTTP would be.
     */
    private String performUpgrade(JsonNode header, JsonNode request) throws IOException {
        String endPoint = request.path("resourceEndPoint").asText();
        for (Map.Entry<String, JsonNode> templateValue : (Iterable<Map.Entry<String, JsonNode>>) () -> request.path("templateValues").fields()) {
            endPoint = endPoint.replace("{" + templateValue.getKey() + "}", templateValue.getValue().asText());
        }
        String route = request.path("httpMethodType").asText("POST") + " /" + request.path("appBasePath").asText(APP) + endPoint;
        Map<String, String> query = new ConcurrentHashMap<>();
        request.path("httpQueryParams").fields().forEachRemaining(entry -> query.put(entry.getKey(), entry.getValue().asText()));
        String input = request.path("httpInput").asText(null);
        RestHandler.Reply served = rest(route, query, input == null ? null : WebApiStandIn.JSON.readTree(input));
        if (served == null) {
            served = new RestHandler.Reply(404, TEXT_TYPE, "No such resource in the stand-in: " + route, "not served");
        }
        ObjectNode response = WebApiStandIn.JSON.createObjectNode();
        response.set("webSocketMessageHeader", header);
        ObjectNode responseBody = response.putObject("webSocketMessageBody");
        responseBody.put("httpResponseOutput", new String(served.body, StandardCharsets.UTF_8));
        responseBody.put("internalHttpStatusCode", served.status);
        if (served.status != 200) {
            responseBody.putObject("errors").putArray("errors").addObject()
                    .put("errorCode", 4000).put("message", new String(served.body, StandardCharsets.UTF_8));
        }
        WebApiStandIn.print("WS /perform-upgrade " + route + " -> " + served.status + " " + served.detail);
        return response.toString();
    }
}
