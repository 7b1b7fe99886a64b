/*
 * Reports identity details of the running JVM and launches Java classes as child JVMs.
 * getProcessIdentification joins the runtime MXBean name and the local canonical host name into
 * one formatted config text; both lookups return error text rather than throw. Every exec overload
 * ends in execHelper, which starts the java binary under this JVM's java.home. Only the
 * Class-based overload also registers a shutdown hook that force-kills the child when this JVM
 * exits.
 */
package com.tellario.util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessUtil {

    public static String getProcessIdEquivalent() {
        try {
            return ManagementFactory.getRuntimeMXBean().getName();
        } catch (Throwable t) {
            t.printStackTrace();
            return "Couldn't get the process id " + t.getMessage();
        }
    }

    public static String getCanonicalHostName() {
        InetAddress address = null;
        try {
            address = InetAddress.getLocalHost();
            return address.getCanonicalHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "Couldn't get the canonical host name: " + e.getMessage();
        }
    }

    public static String getProcessIdentification() {
        Config hostProcessIdentification = ConfigFactory.empty()
                .withValue("pId", ConfigValueFactory.fromAnyRef(getProcessIdEquivalent()))
                .withValue("cName", ConfigValueFactory.fromAnyRef(getCanonicalHostName()));

        // Formatted rendering spreads the pId and cName keys over several lines.
        String hostProcessIdentificationValue = hostProcessIdentification.root().render(ConfigRenderOptions.concise().setFormatted(true));
        return hostProcessIdentificationValue;
    }

    public static Process exec(Class klass, List<String> vmOptions, String classPath, List<String> appArgs) throws IOException {
        // A directory class path is replaced by a fixed jar two levels above it, so "/opt/a/b"
        // becomes "/opt/a/b/../../" plus that jar name.
        if (!classPath.endsWith(".jar")) {
            classPath = classPath + "/../../spark-zs-remote-agent_external.jar";
        }
        String className = klass.getName();
        Process process = exec(className, vmOptions, classPath, appArgs);
        // The hook keeps the child from outliving this JVM even if the caller never destroys it.
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> {
                    process.destroyForcibly();
                }));

        return process;
    }

    private static Process execHelper(String className, List<String> vmOptions, String classPath, List<String> appArgs, List<String> envVariablesToRemove) throws IOException {
        String javaHome = System.getProperty("java.home");
        String javaBin = javaHome + File.separator + "bin" + File.separator + "java";

        // Order matters: java binary, VM options, -cp and path, main class, then the arguments the
        // child receives in main.
        List<String> moreArgs = new ArrayList<>();
        moreArgs.add(javaBin);
        moreArgs.addAll(vmOptions);
        moreArgs.add("-cp");
        moreArgs.add(classPath);
        moreArgs.add(className);
        moreArgs.addAll(appArgs);

        String[] argsArray = new String[moreArgs.size()];
        argsArray = moreArgs.toArray(argsArray);
        ProcessBuilder builder = new ProcessBuilder(argsArray);

        // The child shares this process's stdin, stdout and stderr, so its output needs no
        // draining here.
        builder.inheritIO();
        // Null keeps the whole inherited environment; listed names are removed from the child's
        // copy only.
        if (envVariablesToRemove != null) {
            Map<String, String> env = builder.environment();
            envVariablesToRemove.forEach(key -> env.remove(key));
        }
        Process process = builder.start();
        return process;
    }

    public static Process exec(String className, List<String> vmOptions, String classPath, List<String> appArgs) throws IOException {
        return execHelper(className, vmOptions, classPath, appArgs, null);
    }

    public static Process exec(String className, List<String> vmOptions, String classPath, List<String> appArgs, List<String> envVariablesToRemove) throws IOException {
        return execHelper(className, vmOptions, classPath, appArgs, envVariablesToRemove);
    }
}
