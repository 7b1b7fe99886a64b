package cloud.prirolix.spark.launcher;

import org.junit.jupiter.api.Test;
import stubs.webapi.WebApiStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The agent's start through StreamingSparkLauncher.main, as the stand-in saw it.
 */
class AgentLaunchTest {

    @Test
    void launchAttachesTheHostThenEachConsumerAppProcessAndOpensTheirSockets() throws Exception {
        List<WebApiStandIn.Received> received = AgentFixture.get().standIn.received();
        // The host's session string comes from the first host attach, and the processes list keeps
        // the recorded order of the process attaches. The loop below therefore expects their log
        // and attach calls in that same order.
        String host = first(received, r -> "POST /exec/swlh/attach".equals(r.name)).sessionString;
        List<String> processes = received.stream().filter(r -> "POST /exec/swlh/process/attach".equals(r.name))
                .map(r -> r.sessionString).collect(Collectors.toList());
        assertFalse(processes.isEmpty());

        // at starts at -1, so the first search begins at index 0. Each later search begins one
        // past the previous match: a refresh found at 0 and an attach-started log found at 3 make
        // the next search start at 4.
        int at = indexAfter(received, -1, rest("GET /orgs/auth/refresh", host, null));
        at = indexAfter(received, at, rest("POST /exec/execution-log/index", host, "AGENT_ATTACH_STARTED"));
        at = indexAfter(received, at, rest("POST /exec/swlh/attach", host, null));
        at = indexAfter(received, at, rest("POST /exec/execution-log/index", host, "AGENT_ATTACH_COMPLETED"));
        for (String process : processes) {
            at = indexAfter(received, at, rest("POST /exec/execution-log/index", process, "AGENT_PROCESS_ATTACH_STARTED"));
            at = indexAfter(received, at, rest("POST /exec/swlh/process/attach", process, null));
            at = indexAfter(received, at, rest("POST /exec/execution-log/index", process, "AGENT_PROCESS_ATTACH_COMPLETED"));
        }
        // Each websocket search starts again from the beginning, so neither their order among
        // themselves nor their place relative to the REST calls is checked.
        indexAfter(received, -1, ws("/agent-attach", host));
        for (String process : processes) {
            indexAfter(received, -1, ws("/ca-agent-attach", process));
        }
    }

    @Test
    void pingOfTheHostIsAnsweredSoTheSessionIsKept() throws Exception {
        WebApiStandIn standIn = AgentFixture.get().standIn;
        int before = standIn.received().size();

        StreamingSparkLauncher.getCurrentExecutionContext().resetWSSession();

        List<WebApiStandIn.Received> after = standIn.received().subList(before, standIn.received().size());
        assertTrue(after.stream().anyMatch(r -> "/agent-ping-pong".equals(r.name)));
        assertTrue(after.stream().noneMatch(r -> "/agent-attach".equals(r.name)), "an answered ping needs no new attach");
    }

    @Test
    void badArgumentsPrintTheUsageAndExitWithMinusOne() throws Exception {
        Path output = Files.createTempFile("agent-bad-arguments", ".log");
        Process agent = AgentFixture.startAgentProcess(output, "launch", "-token");

        assertTrue(agent.waitFor(2, TimeUnit.MINUTES));
        // A process exit status is reported as one unsigned byte, so the -1 in the test name reads
        // back as 255.
        assertEquals(255, agent.exitValue());
        String printed = Files.readString(output);
        assertTrue(printed.contains("Usage: launch [options]") && printed.contains("-label"), printed);

        // Without a parsed command name, e.g. an arguments file that is missing, the general usage is printed.
        Process noCommand = AgentFixture.startAgentProcess(output, "@no-such-arguments-file");
        assertTrue(noCommand.waitFor(2, TimeUnit.MINUTES));
        assertEquals(255, noCommand.exitValue());
        printed = Files.readString(output);
        assertTrue(printed.contains("Usage: <main class> [command]") && printed.contains("launch"), printed);
        Files.delete(output);
    }

    /**
     * A null detail matches any detail, which is how the attach calls are matched without checking
     * their detail.
     */
    private static Predicate<WebApiStandIn.Received> rest(String name, String sessionString, String detail) {
        return r -> "REST".equals(r.channel) && name.equals(r.name) && sessionString.equals(r.sessionString)
                && (detail == null || detail.equals(r.detail));
    }

    private static Predicate<WebApiStandIn.Received> ws(String name, String sessionString) {
        return r -> "WS".equals(r.channel) && name.equals(r.name) && sessionString.equals(r.sessionString);
    }

    /**
     * first never returns null: when nothing matches, indexAfter throws an AssertionError.
     */
    private static WebApiStandIn.Received first(List<WebApiStandIn.Received> received, Predicate<WebApiStandIn.Received> predicate) {
        return received.get(indexAfter(received, -1, predicate));
    }

    /**
     * The index of the first match after the given one; fails when there is none.
     */
    static int indexAfter(List<WebApiStandIn.Received> received, int after, Predicate<WebApiStandIn.Received> predicate) {
        // The scan begins at after + 1, so passing -1 covers the whole list.
        for (int i = after + 1; i < received.size(); i++) {
            if (predicate.test(received.get(i))) {
                return i;
            }
        }
        throw new AssertionError("Nothing matching after index " + after + " in " + received);
    }
}
