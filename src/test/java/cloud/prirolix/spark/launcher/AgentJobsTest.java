package cloud.prirolix.spark.launcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.webapi.WebApiStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each server message that the agent answers, pushed by the stand-in to the shared agent, on the
 * sample data of stubs/data (filters/project-1.json and project-2.json).
 */
class AgentJobsTest {
    private static final Duration TIMEOUT = Duration.ofSeconds(90);
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * jobStateValue numbers of the job updates; a successful job reports RUNNING then FINISHED, a
     * failed one RUNNING then FAILED.
     */
    private static final int RUNNING = 5, FINISHED = 6, FAILED = 7;
    /**
     * chunkTypeValue numbers of streamed replies, which run START, then BODY chunks, then EOF,
     * though EOF is numbered below BODY.
     */
    private static final int START = 1, EOF = 2, BODY = 3;

    private static AgentFixture fixture;

    @BeforeAll
    static void startAgent() throws Exception {
        fixture = AgentFixture.get();
    }

    @Test
    void statusCheckCountsTheRunningJarJobWhoseMethodRunsWithItsArguments() throws Exception {
        // The jobs of earlier tests may still be closing after their last message.
        for (long end = System.nanoTime() + TIMEOUT.toNanos(); LauncherWSMessageListenerRouter.getQueuedJobCountStillRunning() > 0
                && System.nanoTime() < end; ) {
            // Polls every 100 ms; once TIMEOUT passes it goes on without failing, and the
            // running-task assertion below decides.
            Thread.sleep(100);
        }
        // The job goes out before the status check, so the check should count exactly this one
        // running task.
        String job = fixture.standIn.send("/execute-job", executeJob(7141, 141));
        String check = fixture.standIn.send("/swlh-status-check", "{}");

        // The first status result answers the check; its swlhStatusValue 1 is asserted with the
        // message ALIVE.
        JsonNode status = fixture.awaitReplies(check, "/swlh-status-result", TIMEOUT).get(0).body();
        assertEquals(1, status.path("swlhStatusValue").asInt(), "ALIVE");
        assertEquals(1, status.path("numberOfTasksRunning").asInt());

        // After the status check the job must still end as RUNNING then FINISHED.
        assertEquals(List.of(RUNNING, FINISHED), jobStates(awaitFinal(job)));
        // SQLContext.sql(Arguments) created the view in the agent's Spark.
        assertEquals("done", SparkSession.getDefaultSession().get()
                .sql("SELECT status FROM global_temp.jar_action_result").head().getString(0));
    }

    @Test
    void userTerminalIsAnsweredWithoutErrors() throws Exception {
        String key = fixture.standIn.send("/start-user-terminal", "{}");
        JsonNode reply = fixture.awaitReplies(key, "/start-user-swlh-terminal", TIMEOUT).get(0).body();
        assertEquals(0, reply.path("errors").path("errors").size());
    }

    @Test
    void readObjectsListsTheFilesAndFoldersOfTheBrowsedPath() throws Exception {
        Path files = fixture.dataDir.resolve("files");
        // Creates out so the browsed folder holds a subfolder even before any job writes there.
        Files.createDirectories(files.resolve("out"));
        List<WebApiStandIn.Received> replies = readObjects("/");

        // The whole listing comes in one BODY chunk between START and EOF.
        assertEquals(List.of(START, BODY, EOF), chunkTypes(replies));
        // resultJson is a JSON string of its own and is parsed a second time.
        JsonNode objects = JSON.readTree(replies.get(1).body().path("resultJson").asText()).path("objectList");
        // Directories get a trailing slash on both sides, so kind and name must both match the
        // folder on disk.
        List<String> listed = StreamSupport.stream(objects.spliterator(), false)
                .map(o -> o.path("name").asText() + (o.path("directory").asBoolean() ? "/" : "")).sorted().collect(Collectors.toList());
        try (Stream<Path> entries = Files.list(files)) {
            assertEquals(entries.map(p -> p.getFileName() + (Files.isDirectory(p) ? "/" : "")).sorted().collect(Collectors.toList()), listed);
        }
        assertTrue(listed.containsAll(List.of("people.csv", "towns.csv", "out/")), listed.toString());
    }

    @Test
    void readObjectsOutsideTheBasePathAnswersAnErrorBody() throws Exception {
        // Two parent steps from the root browsing path leave the base path; the agent must answer
        // with an EOF chunk whose first error says so.
        List<WebApiStandIn.Received> replies = readObjects("/../..");

        JsonNode error = replies.get(replies.size() - 1).body();
        assertEquals(EOF, error.path("chunkTypeValue").asInt());
        assertTrue(error.path("errors").path("errors").path(0).path("message").asText()
                .startsWith("Path is outside of the base path"), error.toString());
    }

    @Test
    void previewOfSqlOverAReadSendsBothSchemasAndTheSelectedRows() throws Exception {
        // Previews filter 103 of root context 1 and waits until the result stream ends with EOF.
        String key = fixture.standIn.send("/preview-filter", "{\"persistedFilterId\":103,\"rootDAGContextId\":1}");
        List<WebApiStandIn.Received> results = awaitUntil(key, "/receive-result", r -> chunkType(r) == EOF);

        List<JsonNode> schemas = bodies(key, "/receive-schema");
        // One schema message for the input people, then one for the previewed adults.
        assertEquals(List.of("people", "adults"), schemaNames(schemas));
        // The second message's own schema, read from its schemaAsJson, lists the four columns.
        assertEquals("[id, name, age, city]", fieldNames(schemas.get(1).path("currentTransformFilter")).toString());
        // Exactly these rows, in this order, as the BODY chunks between START and EOF.
        assertEquals(List.of("{\"id\":1,\"name\":\"Alice\",\"age\":34,\"city\":\"Paris\"}",
                "{\"id\":3,\"name\":\"Chloe\",\"age\":45,\"city\":\"Paris\"}",
                "{\"id\":4,\"name\":\"Dmitri\",\"age\":29,\"city\":\"Madrid\"}"), rows(results));
        // Progress statuses of filter 103 only; containsAll checks that both values appeared, but
        // not their order or count.
        List<Integer> adultsProgress = bodies(key, "/filter-progress").stream()
                .filter(b -> b.path("filterProgressLog").path("filterId").asInt() == 103)
                .map(b -> b.path("filterProgressLog").path("filterProgressStatusValue").asInt()).collect(Collectors.toList());
        assertTrue(adultsProgress.containsAll(List.of(1300, 1400)), "PREVIEW_STARTED and PREVIEW_ENDED: " + adultsProgress);
    }

    @Test
    void previewOfJoinSendsOneSchemaPerInputAndTheJoinedRows() throws Exception {
        String key = fixture.standIn.send("/preview-filter", "{\"persistedFilterId\":104,\"rootDAGContextId\":1}");
        List<WebApiStandIn.Received> results = awaitUntil(key, "/receive-result", r -> chunkType(r) == EOF);

        // Schemas arrive for each input, people then towns, and then for the joined filter.
        assertEquals(List.of("people", "towns", "peopleWithCountry"), schemaNames(bodies(key, "/receive-schema")));
        List<String> rows = rows(results);
        // Five joined rows; only two are checked by content, since their order is not asserted.
        assertEquals(5, rows.size());
        assertTrue(rows.contains("{\"id\":2,\"name\":\"Bob\",\"age\":17,\"city\":\"Berlin\",\"town\":\"Berlin\",\"country\":\"Germany\"}"), rows.toString());
        assertTrue(rows.contains("{\"id\":4,\"name\":\"Dmitri\",\"age\":29,\"city\":\"Madrid\",\"town\":\"Madrid\",\"country\":\"Spain\"}"), rows.toString());
    }

    @Test
    void previewOfSqlReadingATableNotAmongItsParentsAnswersTheValidationError() throws Exception {
        String key = fixture.standIn.send("/preview-filter", "{\"persistedFilterId\":105,\"rootDAGContextId\":1}");
        // The first result reply already carries the error, so the wait does not depend on an EOF
        // chunk.
        JsonNode error = fixture.awaitReplies(key, "/receive-result", TIMEOUT).get(0).body();

        assertTrue(error.path("errors").path("errors").path(0).path("message").asText()
                .startsWith("The sql reads the tables customers that it is not allowed to read"), error.toString());
        // No schema message has arrived by the time of the error.
        assertTrue(bodies(key, "/receive-schema").isEmpty());
    }

    @Test
    void jobWritesTheCsvOfSqlOverReadAndReportsRunningThenFinishedWithItsId() throws Exception {
        String key = fixture.standIn.send("/execute-job", executeJob(7001, 108));
        // Job 7001 runs filter 108; awaitFinal returns its updates once the final one is in.
        List<JsonNode> updates = awaitFinal(key);

        assertEquals(List.of(RUNNING, FINISHED), jobStates(updates));
        updates.forEach(u -> assertEquals(7001, u.path("jobVO").path("jobId").asLong()));
        // Spark wrote the adults into files/out/adults as part files, read back header first.
        assertEquals(List.of("id,name,age,city", "1,Alice,34,Paris", "3,Chloe,45,Paris", "4,Dmitri,29,Madrid"),
                csv(fixture.dataDir.resolve("files/out/adults")));
        assertTrue(bodies(key, "/filter-progress").stream()
                .allMatch(b -> b.path("filterProgressLog").path("jobId").asLong() == 7001));
    }

    @Test
    void jobWithAMissingInputReportsFailedWithTheReadError() throws Exception {
        String key = fixture.standIn.send("/execute-job", executeJob(7115, 115));

        // Filter 115 reads a missing file: the job fails, a progress log of filter missingInput
        // reports status 300 with the read error, and nothing is written to out/never.
        assertEquals(List.of(RUNNING, FAILED), jobStates(awaitFinal(key)));
        assertTrue(bodies(key, "/filter-progress").stream().map(b -> b.path("filterProgressLog"))
                .anyMatch(log -> log.path("filterName").asText().equals("missingInput")
                        && log.path("filterProgressStatusValue").asInt() == 300
                        && log.path("messageError").asText().contains("Path does not exist")));
        assertFalse(Files.exists(fixture.dataDir.resolve("files/out/never")));
    }

    @Test
    void actionFlowWhoseCheckIsFalseRunsNoAction() throws Exception {
        // The check of filter 161 is false, so the job still finishes but its action never creates
        // out/checked.
        String key = fixture.standIn.send("/execute-job", executeJob(7161, 161));

        assertEquals(List.of(RUNNING, FINISHED), jobStates(awaitFinal(key)));
        assertFalse(Files.exists(fixture.dataDir.resolve("files/out/checked")));
    }

    @Test
    void confWriteRowsGiveTheIterationOneRunPerCity() throws Exception {
        // Filter 123 must leave one folder per city under by_city, each with only that city's
        // adults.
        String key = fixture.standIn.send("/execute-job", executeJob(7123, 123));

        assertEquals(List.of(RUNNING, FINISHED), jobStates(awaitFinal(key)));
        // The adults live in Paris and Madrid; Bob and Emma (Berlin) are under 18.
        Path byCity = fixture.dataDir.resolve("files/out/by_city");
        try (Stream<Path> cities = Files.list(byCity)) {
            assertEquals(List.of("Madrid", "Paris"), cities.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()));
        }
        assertEquals(List.of("id,name,age", "1,Alice,34", "3,Chloe,45"), csv(byCity.resolve("Paris")));
        assertEquals(List.of("id,name,age", "4,Dmitri,29"), csv(byCity.resolve("Madrid")));
    }

    @Test
    void proxyMappingRunsTheFlowOfAnotherProject() throws Exception {
        // Filter 131 runs a flow of another project, whose output lists every person's name and
        // city.
        String key = fixture.standIn.send("/execute-job", executeJob(7131, 131));

        assertEquals(List.of(RUNNING, FINISHED), jobStates(awaitFinal(key)));
        assertEquals(List.of("name,city", "Alice,Paris", "Bob,Berlin", "Chloe,Paris", "Dmitri,Madrid", "Emma,Berlin"),
                csv(fixture.dataDir.resolve("files/out/project2")));
    }

    @Test
    void actionFlowRunsWithTheConfigOfItsDefaultJobDefinition() throws Exception {
        // Type 2 starts a flow by flowFilterId with no job object, so the test waits for progress
        // status 800 of filter 152 instead of job updates.
        String key = fixture.standIn.send("/execute-job", "{\"executeJobVOTypeValue\":2,\"rootDAGContextId\":1,\"flowFilterId\":152}");

        awaitProgress(key, 152, 800);
        // job-definitions.json gives filter 152 the pipelineConf target "flow".
        assertEquals(List.of("id,name,age,city", "1,Alice,34,Paris", "3,Chloe,45,Paris", "4,Dmitri,29,Madrid"),
                csv(fixture.dataDir.resolve("files/out/flow")));
    }

    @Test
    void actionRunsWithTheConfigOfItsDefaultJobDefinition() throws Exception {
        // Type 3 starts a single action by actionFilterId; the wait is for progress status 1000 of
        // filter 151, then its CSV is checked under out/action.
        String key = fixture.standIn.send("/execute-job", "{\"executeJobVOTypeValue\":3,\"rootDAGContextId\":1,\"actionFilterId\":151}");

        awaitProgress(key, 151, 1000);
        assertEquals(List.of("id,name,age,city", "1,Alice,34,Paris", "3,Chloe,45,Paris", "4,Dmitri,29,Madrid"),
                csv(fixture.dataDir.resolve("files/out/action")));
    }

    static String executeJob(long jobId, long filterId) {
        // Type 1 payload of a job in root context 1; executeJob(7001, 108) gives a job with id
        // 7001, persistedFilterId 108 and empty additional properties.
        return "{\"executeJobVOTypeValue\":1,\"rootDAGContextId\":1,\"job\":{\"id\":" + jobId
                + ",\"persistedFilterId\":" + filterId + ",\"additionalPropsValue\":{}}}";
    }

    private static List<WebApiStandIn.Received> readObjects(String browsingPath) throws InterruptedException {
        // Sends filter 101, a SparkRead of people.csv over connection csvFiles, with the browsing
        // path placed in its options, and waits for the EOF chunk of the listing.
        String key = fixture.standIn.send("/read-objects", "{\"persistedFilterId\":101,\"rootDAGContextId\":1,"
                + "\"filterCollectionAsEncodedJSONString\":[{\"Id\":101,\"Name\":\"people\",\"Type\":\"SparkRead\","
                + "\"DataConnectionKey\":\"csvFiles\",\"Options\":{\"path\":{\"corePath\":\"people.csv\","
                + "\"currentBrowsingPath\":\"" + browsingPath + "\"}}}]}");
        return awaitUntil(key, "/receive-objects", r -> chunkType(r) == EOF);
    }

    /**
     * Waits for the job's final /execute-job-progress-update and returns the updates in order.
     */
    static List<JsonNode> awaitFinal(String key) throws InterruptedException {
        // Waits for an update whose jobVO.final is true, then returns every update of the key in
        // arrival order.
        awaitUntil(key, "/execute-job-progress-update", r -> r.body().path("jobVO").path("final").asBoolean());
        return bodies(key, "/execute-job-progress-update");
    }

    private static void awaitProgress(String key, long filterId, int status) throws InterruptedException {
        // Waits for one progress log with this filter id and status value.
        awaitUntil(key, "/filter-progress", r -> r.body().path("filterProgressLog").path("filterId").asLong() == filterId
                && r.body().path("filterProgressLog").path("filterProgressStatusValue").asInt() == status);
    }

    private static List<WebApiStandIn.Received> awaitUntil(String key, String type, Predicate<WebApiStandIn.Received> last)
            throws InterruptedException {
        fixture.standIn.awaitReceived(r -> key.equals(r.detail) && type.equals(r.name) && last.test(r), TIMEOUT);
        return fixture.standIn.received().stream().filter(r -> key.equals(r.detail) && type.equals(r.name))
                .collect(Collectors.toList());
    }

    static List<JsonNode> bodies(String key, String type) {
        // Does not wait: it sees only the replies received by the time of the call, so tests call
        // it after a wait on a closing reply.
        return fixture.standIn.received().stream().filter(r -> key.equals(r.detail) && type.equals(r.name))
                .map(WebApiStandIn.Received::body).collect(Collectors.toList());
    }

    static List<Integer> jobStates(List<JsonNode> updates) {
        // E.g. a successful job gives 5, 6: RUNNING then FINISHED.
        return updates.stream().map(u -> u.path("jobVO").path("jobStateValue").asInt()).collect(Collectors.toList());
    }

    private static int chunkType(WebApiStandIn.Received r) {
        return r.body().path("chunkTypeValue").asInt();
    }

    private static List<Integer> chunkTypes(List<WebApiStandIn.Received> replies) {
        return replies.stream().map(AgentJobsTest::chunkType).collect(Collectors.toList());
    }

    private static List<String> rows(List<WebApiStandIn.Received> results) {
        // Fails unless the results open with START and close with EOF; each middle reply must be
        // BODY and its resultJson is one row, so five replies give three rows.
        assertEquals(START, chunkType(results.get(0)));
        assertEquals(EOF, chunkType(results.get(results.size() - 1)));
        return results.subList(1, results.size() - 1).stream()
                .peek(r -> assertEquals(BODY, chunkType(r)))
                .map(r -> r.body().path("resultJson").asText()).collect(Collectors.toList());
    }

    /**
     * The filter of each schema message: an input's, else the previewed filter's.
     */
    private static List<String> schemaNames(List<JsonNode> schemas) {
        return schemas.stream().map(s -> s.path("inputTransformFilters").isArray()
                        ? s.path("inputTransformFilters").path(0).path("name").asText()
                        : s.path("currentTransformFilter").path("name").asText())
                .collect(Collectors.toList());
    }

    private static List<String> fieldNames(JsonNode transformFilter) throws IOException {
        // schemaAsJson is a JSON string, parsed again; its fields array gives the column names in
        // order.
        return StreamSupport.stream(JSON.readTree(transformFilter.path("schemaAsJson").asText()).path("fields").spliterator(), false)
                .map(f -> f.path("name").asText()).collect(Collectors.toList());
    }

    /**
     * The lines of the part files that Spark wrote into the folder.
     */
    static List<String> csv(Path folder) throws IOException {
        try (Stream<Path> parts = Files.list(folder)) {
            // Only part-*.csv files count, sorted by path so their lines come in part order.
            return parts.filter(p -> p.getFileName().toString().matches("part-.*\\.csv")).sorted()
                    .flatMap(p -> {
                        try {
                            return Files.readAllLines(p).stream();
                        } catch (IOException e) {
                            // Wraps the checked exception, which the flatMap lambda cannot throw,
                            // as an UncheckedIOException.
                            throw new UncheckedIOException(e);
                        }
                    }).collect(Collectors.toList());
        }
    }
}
