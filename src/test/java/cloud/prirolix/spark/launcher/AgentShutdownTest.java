package cloud.prirolix.spark.launcher;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import stubs.webapi.WebApiStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shutdown command ends the agent's process, so the agent runs in a JVM of its own, against a
 * stand-in of its own on its own copy of stubs/data.
 */
class AgentShutdownTest {
    private static final Duration TIMEOUT = Duration.ofMinutes(2);
    /**
     * SHUTDOWN and SHUTDOWN_ACK are compared with swlhStatusValue, and FINISHED with
     * jobVO.jobStateValue. SHUTDOWN and FINISHED share the value 6 only because they are read from
     * different fields.
     */
    private static final int SHUTDOWN = 6, SHUTDOWN_ACK = 9, FINISHED = 6;

    @Test
    void shutdownLetsTheQueuedJobFinishThenStopsSparkAndExitsWithZero() throws Exception {
        Path dataDir = Files.createTempDirectory("stand-in-shutdown");
        // Copying the data first means the run changes only the temporary directory and never the
        // shared stubs/data.
        FileUtils.copyDirectory(Path.of("stubs/data").toFile(), dataDir.toFile());
        Path output = dataDir.resolve("agent.log");
        WebApiStandIn standIn = WebApiStandIn.start(0, dataDir);
        Process agent = AgentFixture.startAgentProcess(output, "launch", "-token=" + standIn.token());
        try {
            // Nothing is sent until a consumer-app websocket attach has been recorded, so the job
            // and the shutdown reach an attached agent.
            standIn.awaitReceived(r -> "/ca-agent-attach".equals(r.name), TIMEOUT);
            String job = standIn.send("/execute-job", AgentJobsTest.executeJob(7002, 108));
            String shutdown = standIn.send("/swlh-shutdown", "{\"statusUpdateIntervalInSeconds\":1}");

            JsonNode started = standIn.awaitReceived(r -> shutdown.equals(r.detail) && "/swlh-status-result".equals(r.name), TIMEOUT).body();
            assertEquals(SHUTDOWN, started.path("swlhStatusValue").asInt());
            // One running task shows that the job sent just before the shutdown was still in
            // progress when the shutdown began.
            assertEquals(1, started.path("numberOfTasksRunning").asInt(), "the job is still running");
            String check = standIn.send("/swlh-status-check", "{}");
            assertEquals(SHUTDOWN, standIn.awaitReceived(r -> check.equals(r.detail), TIMEOUT).body().path("swlhStatusValue").asInt());

            assertTrue(agent.waitFor(TIMEOUT.toSeconds(), TimeUnit.SECONDS));
            assertEquals(0, agent.exitValue());
            List<WebApiStandIn.Received> all = standIn.received();
            List<Integer> statuses = all.stream().filter(r -> shutdown.equals(r.detail))
                    .map(r -> r.body().path("swlhStatusValue").asInt()).collect(Collectors.toList());
            // The status interval of 1 second can produce several results for the shutdown key.
            // The last one must be SHUTDOWN_ACK, and every earlier one must be SHUTDOWN.
            assertEquals(SHUTDOWN_ACK, statuses.get(statuses.size() - 1));
            assertTrue(statuses.subList(0, statuses.size() - 1).stream().allMatch(s -> s == SHUTDOWN), statuses.toString());
            int finished = indexOf(all, r -> job.equals(r.detail) && r.body().path("jobVO").path("jobStateValue").asInt() == FINISHED);
            int ack = indexOf(all, r -> shutdown.equals(r.detail) && r.body().path("swlhStatusValue").asInt() == SHUTDOWN_ACK);
            // indexOf gives -1 when nothing matches, so finished >= 0 rules that case out before
            // the order is compared.
            assertTrue(finished >= 0 && finished < ack, "the job finished before SHUTDOWN_ACK");
            // Exactly two REST status posts are allowed, and in this order.
            assertEquals(List.of("SHUTDOWN", "SHUTDOWN_ACK"), all.stream().filter(r -> "POST /exec/swlh/status".equals(r.name))
                    .map(r -> r.detail).collect(Collectors.toList()));
            assertTrue(Files.readString(output).contains("Successfully stopped SparkContext"));
        } finally {
            // destroyForcibly ends the agent if a failed assertion left it running, so no JVM
            // outlives the test.
            agent.destroyForcibly();
            standIn.stop();
            FileUtils.deleteQuietly(dataDir.toFile());
        }
    }

    /**
     * Unlike indexAfter in AgentLaunchTest, this returns -1 instead of failing, and callers must
     * check for it.
     */
    private static int indexOf(List<WebApiStandIn.Received> received, Predicate<WebApiStandIn.Received> predicate) {
        for (int i = 0; i < received.size(); i++) {
            if (predicate.test(received.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
