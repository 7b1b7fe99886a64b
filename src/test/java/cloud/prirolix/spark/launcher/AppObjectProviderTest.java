/*
 * Drives the app-object data source through the shared running agent. runJob sends an execute-job
 * for a persisted job filter and returns the state from the first progress update marked final.
 * The tests then check the files written: CSV output under files/out/customers, and rows appended
 * to app-objects/objects-92.csv. They also check preview chunks and the SQL sent when push-down is
 * on. The fixture's data directory is shared, so each writing test snapshots objects-92.csv itself
 * and compares only the rows added after its snapshot.
 */
package cloud.prirolix.spark.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import stubs.webapi.WebApiStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The app-object data source (AppObjectTableProvider) through the running agent, against the
 * stand-in's app objects of project 3 (stubs/data/filters/project-3.json, app-objects/).
 */
class AppObjectProviderTest {
    private static final Duration TIMEOUT = Duration.ofMinutes(2);
    private static final int FINISHED = 6;
    /** The agent polls for the answers of websocket operations (write validate and commit, push-down SQL) every second, not every 3. */
    private static final String POLL_EVERY_SECOND = "\"ws\":{\"intervalDurationInMinutes\":10}";

    /** Sends the execute-job of a job filter and returns the job's final state. */
    private static int runJob(AgentFixture fixture, long jobFilterId, String additionalProps) throws InterruptedException {
        // The job id is 7000 plus the filter id, so filter 305 becomes job 7305. The returned
        // operations key marks every reply to this request.
        String operationsKey = fixture.standIn.send("/execute-job", "{\"executeJobVOTypeValue\":1,\"rootDAGContextId\":3,"
                + "\"job\":{\"id\":" + (7000 + jobFilterId) + ",\"persistedFilterId\":" + jobFilterId
                + ",\"additionalPropsValue\":" + additionalProps + "}}");
        // Earlier progress updates for the key are skipped; only one whose jobVO.final is true
        // ends the wait.
        WebApiStandIn.Received last = fixture.standIn.awaitReceived(r -> operationsKey.equals(r.detail)
                && "/execute-job-progress-update".equals(r.name) && r.body().path("jobVO").path("final").asBoolean(), TIMEOUT);
        return last.body().path("jobVO").path("jobStateValue").asInt();
    }

    @Test
    void readsAppObjectsIntoCsvFile() throws Exception {
        AgentFixture fixture = AgentFixture.get();

        assertEquals(FINISHED, runJob(fixture, 305, "{}"));

        List<String> lines;
        // Files.list holds the directory open, hence the try-with-resources. Every .csv file in
        // the directory is read, so rows spread over several files still count.
        try (Stream<Path> files = Files.list(fixture.dataDir.resolve("files/out/customers"))) {
            lines = files.filter(file -> file.getFileName().toString().endsWith(".csv"))
                    .flatMap(file -> {
                        try {
                            return Files.readAllLines(file, StandardCharsets.UTF_8).stream();
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    })
                    .collect(Collectors.toList());
        }
        // containsAll ignores order and any extra lines, such as a header.
        assertTrue(lines.containsAll(List.of("1,Ana,52,Lisbon", "2,Ben,15,Porto", "3,Carla,38,Lisbon")), lines.toString());
    }

    @Test
    void writesCsvRowsAsNewAppObjects() throws Exception {
        AgentFixture fixture = AgentFixture.get();
        Path objects = fixture.dataDir.resolve("app-objects/objects-92.csv");
        List<String> before = Files.readAllLines(objects, StandardCharsets.UTF_8);

        assertEquals(FINISHED, runJob(fixture, 309, "{\"cittaAgent\":{\"launcher\":{\"coreConf\":{" + POLL_EVERY_SECOND + "}}}}"));

        List<String> after = Files.readAllLines(objects, StandardCharsets.UTF_8);
        // The rows present before the run must come back unchanged, with exactly the two new rows
        // appended after them in this order.
        assertEquals(before, after.subList(0, before.size()));
        assertEquals(List.of("4|Dario|27|Faro", "5|Eva|61|Porto"), after.subList(before.size(), after.size()));
    }

    @Test
    void previewsSqlOverAppObjects() throws Exception {
        AgentFixture fixture = AgentFixture.get();
        String operationsKey = fixture.standIn.send("/preview-filter", "{\"persistedFilterId\":302,\"rootDAGContextId\":3}");
        // chunkTypeValue 2 ends the result.
        fixture.standIn.awaitReceived(r -> operationsKey.equals(r.detail) && "/receive-result".equals(r.name)
                && r.body().path("chunkTypeValue").asInt() == 2, TIMEOUT);

        // Only chunks with chunkTypeValue 3 are read. Their resultJson is JSON held as text, so it
        // is parsed a second time to reach the name.
        List<String> names = fixture.awaitReplies(operationsKey, "/receive-result", TIMEOUT).stream()
                .filter(r -> r.body().path("chunkTypeValue").asInt() == 3)
                .map(r -> readJson(r.body().path("resultJson").asText()).path("name").asText())
                .collect(Collectors.toList());
        assertTrue(names.containsAll(List.of("Ana", "Carla")), names.toString());
        // Ben, aged 15 in the customer rows checked above, must be left out of the preview.
        assertFalse(names.contains("Ben"), names.toString());
    }

    @Test
    void pushesDownTheGeneratedSqlOnlyWhenTheConfigTurnsItOn() throws Exception {
        AgentFixture fixture = AgentFixture.get();
        Path objects = fixture.dataDir.resolve("app-objects/objects-92.csv");
        List<String> before = Files.readAllLines(objects, StandardCharsets.UTF_8);

        // Off (the default): Spark reads, filters and writes the adults back.
        assertEquals(FINISHED, runJob(fixture, 312, "{\"cittaAgent\":{\"launcher\":{\"coreConf\":{" + POLL_EVERY_SECOND + "}}}}"));
        // The whole received history is checked, so no earlier test in this JVM may have caused a
        // custom script either.
        assertTrue(fixture.standIn.received().stream().noneMatch(r -> "/execute-custom-script".equals(r.name)));
        List<String> after = Files.readAllLines(objects, StandardCharsets.UTF_8);
        // Field 2 of a pipe-separated row is the age. A row such as 4|Dario|27|Faro splits into
        // [4, Dario, 27, Faro], and 27 >= 18 keeps it. The appended rows must be exactly the kept
        // rows of the snapshot, in the same order.
        assertEquals(before.stream().filter(row -> Integer.parseInt(row.split("\\|")[2]) >= 18).collect(Collectors.toList()),
                after.subList(before.size(), after.size()));

        // On: the agent sends the SQL instead, built from the stand-in's read and write SQL.
        String pushDownOn = "{\"cittaAgent\":{\"launcher\":{\"coreConf\":{\"pushDown\":{\"appObject\":true}," + POLL_EVERY_SECOND + "}}}}";
        assertEquals(FINISHED, runJob(fixture, 312, pushDownOn));

        String sql = fixture.standIn.awaitReceived(r -> "/execute-custom-script".equals(r.name), TIMEOUT)
                .body().path("customSql").asText();
        // The read SQL of the source, the Sql step over it, then the write SQL over the Sql step.
        assertTrue(sql.matches("(?s)WITH (\\S+) AS \\(SELECT id, name, age, city FROM crm_911\\.customer\\),\\s*(\\S+) AS \\("
                + "SELECT id, name, age, city FROM \\1 WHERE age >= 18\\) INSERT INTO crm_911\\.customer_staging .* FROM \\2"), sql);
        // The file still matches the result of the first run, showing that with push-down on
        // nothing was written by Spark.
        assertEquals(after, Files.readAllLines(objects, StandardCharsets.UTF_8));
    }

    /**
     * Checked IOException is wrapped as UncheckedIOException so that this can be called inside a
     * stream lambda.
     */
    private static JsonNode readJson(String json) {
        try {
            return new ObjectMapper().readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
