package cloud.prirolix.spark.launcher;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import stubs.webapi.WebApiStandIn;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static cloud.prirolix.spark.launcher.AgentLaunchTest.indexAfter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The background tasks with the short delays and intervals of the labeled config of label "fast",
 * the session reset after the stand-in closes the sockets, and the idle shutdown, which ends the
 * process; so the agent runs in a JVM of its own, against a stand-in of its own.
 */
class AgentBackgroundTasksTest {
    private static final Duration TIMEOUT = Duration.ofSeconds(90);
    private static final String TASK_COUNT = "QUEUED_TASKS ";
    /**
     * Ends with the inactivity key but no value: the test appends 0 at start, and later rewrites
     * the file with 1 before waiting for the process to exit.
     */
    private static final String LABELED_CONFIG = "cittaAgent.launcher.background.initialDelay = 1\n"
            + "cittaAgent.launcher.background.interval = 2\n"
            + "cittaAgent.launcher.background.completedTasksRemoverInterval = 1\n"
            + "cittaAgent.launcher.coreConf.ping.waitForPongTimeOutInSeconds = 3\n"
            + "cittaAgent.launcher.coreConf.shutdown.waitIfInactiveForInSeconds = ";

    /**
     * Starts the agent and prints, every 200 ms, how many tasks the message router still holds.
     */
    public static class TaskCountingAgent {
        public static void main(String[] args) throws Exception {
            // get(null) reads the field as a static one, and the same collection object is then
            // polled by the counter, not a copy of it.
            Field field = LauncherWSMessageListenerRouter.class.getDeclaredField("tasksBeingExecuted");
            field.setAccessible(true);
            Collection<?> tasks = (Collection<?>) field.get(null);
            Thread counter = new Thread(() -> {
                while (true) {
                    System.out.println(TASK_COUNT + tasks.size());
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            counter.setDaemon(true);
            counter.start();
            // The agent runs in this same JVM, so the counter sees the router's own task
            // collection.
            StreamingSparkLauncher.main(args);
        }
    }

    @Test
    void backgroundTasksRunAtTheLabeledIntervalsAndTheIdleAgentShutsDown() throws Exception {
        Path dataDir = Files.createTempDirectory("stand-in-background");
        FileUtils.copyDirectory(Path.of("stubs/data").toFile(), dataDir.toFile());
        // The file name carries the label passed as -label=fast, and the config fetches are
        // matched by this name at the end of their detail.
        Path labeledConfig = dataDir.resolve("labeled-config-fast.conf");
        Files.writeString(labeledConfig, LABELED_CONFIG + "0\n");
        Path output = dataDir.resolve("agent.log");
        WebApiStandIn standIn = WebApiStandIn.start(0, dataDir);
        Process agent = AgentFixture.startProcess(output, TaskCountingAgent.class, "launch", "-token=" + standIn.token(), "-label=fast");
        try {
            // Each context fetches the label's config again and again, and its token refresh (the
            // host's second one, after the one at launch) swaps the token that its pings carry.
            for (String[] attachPingRefreshes : new String[][]{{"/agent-attach", "/agent-ping-pong", "2"}, {"/ca-agent-attach", "/ca-agent-ping-pong", "1"}}) {
                // The attach gives the context's session string, which ties the later config
                // fetches, refreshes and pings to this context.
                WebApiStandIn.Received attach = standIn.awaitReceived(r -> attachPingRefreshes[0].equals(r.name), TIMEOUT);
                // Waits for at least three fetches of the labeled config, counted over everything
                // received so far.
                awaitCount(standIn, r -> "GET /orgs/entity-config/labeled/current/effective".equals(r.name)
                        && attach.sessionString.equals(r.sessionString) && r.detail.endsWith("labeled-config-fast.conf"), 3);
                awaitCount(standIn, r -> "GET /orgs/auth/refresh".equals(r.name) && attach.sessionString.equals(r.sessionString),
                        Integer.parseInt(attachPingRefreshes[2]));
                // A ping of this session whose access token differs from the attach's shows that
                // the refreshed token is in use.
                standIn.awaitReceived(r -> attachPingRefreshes[1].equals(r.name) && attach.sessionString.equals(r.sessionString)
                        && !accessToken(r).equals(accessToken(attach)), TIMEOUT);
            }
            awaitFinishedTasksRemoved(output);

            // Index of the last message before the close; every reattach and ping below must come
            // after it.
            int closed = standIn.received().size() - 1;
            standIn.closeSockets();
            for (String[] attachAndPing : new String[][]{{"/agent-attach", "/agent-ping-pong"}, {"/ca-agent-attach", "/ca-agent-ping-pong"}}) {
                // Each context must attach anew after the close, then ping after that new attach.
                int attached = awaitIndexAfter(standIn, closed, r -> attachAndPing[0].equals(r.name));
                awaitIndexAfter(standIn, attached, r -> attachAndPing[1].equals(r.name));
            }

            // Rewrites the labeled config with 1; the agent is then expected to pick it up and
            // exit on its own.
            Files.writeString(labeledConfig, LABELED_CONFIG + "1\n");
            assertTrue(agent.waitFor(TIMEOUT.toSeconds(), TimeUnit.SECONDS));
            assertEquals(0, agent.exitValue());
            // distinct keeps first-seen order, so status posts may repeat but must carry SHUTDOWN
            // first, then SHUTDOWN_ACK, and no other detail.
            assertEquals(List.of("SHUTDOWN", "SHUTDOWN_ACK"), standIn.received().stream()
                    .filter(r -> "POST /exec/swlh/status".equals(r.name)).map(r -> r.detail).distinct().collect(Collectors.toList()));
        } finally {
            agent.destroyForcibly();
            standIn.stop();
            FileUtils.deleteQuietly(dataDir.toFile());
        }
    }

    private static String accessToken(WebApiStandIn.Received r) {
        return r.json.path("webSocketMessageHeader").path("accessToken").asText();
    }

    private static void awaitCount(WebApiStandIn standIn, Predicate<WebApiStandIn.Received> predicate, int count) throws InterruptedException {
        // Polls every 100 ms until the matching count reaches count, failing with the whole
        // received list once TIMEOUT has passed.
        long deadline = System.nanoTime() + TIMEOUT.toNanos();
        while (standIn.received().stream().filter(predicate).count() < count) {
            assertTrue(System.nanoTime() < deadline, "fewer than " + count + " calls in " + standIn.received());
            Thread.sleep(100);
        }
    }

    private static int awaitIndexAfter(WebApiStandIn standIn, int after, Predicate<WebApiStandIn.Received> predicate) throws InterruptedException {
        long deadline = System.nanoTime() + TIMEOUT.toNanos();
        while (true) {
            try {
                // indexAfter signals a missing match with an AssertionError, so it is retried
                // every 100 ms and the last error is rethrown after the deadline.
                return indexAfter(standIn.received(), after, predicate);
            } catch (AssertionError e) {
                if (System.nanoTime() > deadline) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Waits until the printed task count is 0 again after it has risen (the pongs are tasks too).
     */
    private static void awaitFinishedTasksRemoved(Path output) throws Exception {
        long deadline = System.nanoTime() + TIMEOUT.toNanos();
        while (true) {
            // Rereads the whole log each round and keeps only exact counter lines, so other agent
            // output is ignored.
            List<Integer> counts = Arrays.stream(new String(Files.readAllBytes(output), StandardCharsets.UTF_8).split("\n"))
                    .filter(line -> line.matches(TASK_COUNT + "\\d+"))
                    .map(line -> Integer.parseInt(line.substring(TASK_COUNT.length()).trim()))
                    .collect(Collectors.toList());
            // First index with a count above 0, or the list size when none rose, leaving an empty
            // tail; e.g. counts 0,0,2,1,0 give index 2 and a tail 2,1,0 that holds 0, so the wait
            // ends.
            int risen = IntStream.range(0, counts.size()).filter(i -> counts.get(i) > 0).findFirst().orElse(counts.size());
            if (counts.subList(risen, counts.size()).contains(0)) {
                return;
            }
            assertTrue(System.nanoTime() < deadline, "finished tasks stay queued: " + counts);
            Thread.sleep(200);
        }
    }
}
