package cloud.prirolix.spark.launcher;

import org.apache.commons.io.FileUtils;
import stubs.webapi.WebApiStandIn;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One stand-in and one agent started through StreamingSparkLauncher.main, shared by the tests of
 * this JVM: the agent's statics (URL handler factory, injectors per context) allow one start per
 * JVM. The stand-in serves a copy of stubs/data, so that jobs write into a temporary folder.
 */
final class AgentFixture {
    private static AgentFixture instance;

    final Path dataDir;
    final WebApiStandIn standIn;

    static synchronized AgentFixture get() throws Exception {
        if (instance == null) {
            instance = new AgentFixture();
        }
        return instance;
    }

    private AgentFixture() throws Exception {
        dataDir = Files.createTempDirectory("stand-in-data");
        FileUtils.copyDirectory(Path.of("stubs/data").toFile(), dataDir.toFile());
        System.setProperty("isLocalDev", "true");
        standIn = WebApiStandIn.start(0, dataDir);
        StreamingSparkLauncher.main(new String[]{"launch", "-token=" + standIn.token()});
        standIn.awaitReceived(r -> "WS".equals(r.channel) && "/ca-agent-attach".equals(r.name), Duration.ofMinutes(2));
    }

    /**
     * Starts the agent in a JVM of its own (for the runs that end the process), with this JVM's
     * class path and --add-opens flags, the output going to the given file.
     */
    static Process startAgentProcess(Path output, String... args) throws Exception {
        return startProcess(output, StreamingSparkLauncher.class, args);
    }

    /**
     * Same, with another main class of this class path (e.g. one that starts the agent and watches
     * it from inside its JVM).
     */
    static Process startProcess(Path output, Class<?> mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("--add-"))
                .forEach(command::add);
        command.add("-DisLocalDev=true");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass.getName());
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
    }

    /**
     * Waits until the agent has answered the message of this operations key with a message of this
     * type, and returns every such answer so far.
     */
    List<WebApiStandIn.Received> awaitReplies(String operationsKey, String type, Duration timeout) throws InterruptedException {
        standIn.awaitReceived(r -> operationsKey.equals(r.detail) && type.equals(r.name), timeout);
        return standIn.received().stream()
                .filter(r -> operationsKey.equals(r.detail) && type.equals(r.name))
                .collect(Collectors.toList());
    }
}
