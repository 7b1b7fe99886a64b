/*
 * Runs Python classes out of process through Pyro4 and calls their methods from Java. When the
 * class loads, a static block picks a free port, launches a Pyro4 name server there and keeps its
 * process and proxy in shared static fields. Each runner then writes a small daemon script, starts
 * it as its own Python process, waits until the script registers in the name server, and keeps a
 * proxy for the calls that follow. getPythonPath can build a PYTHONPATH first, from local or
 * downloaded package files. The static addModule, callPython and removeModule methods keep runners
 * in a registry keyed by random codes, and close stops one daemon and deletes its script.
 */
package com.tellario.spark.python;

import com.tellario.core.model.Awaiter;
import com.tellario.util.DependencyUtil;
import com.tellario.util.RandomString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.net.ssl.HttpsURLConnection;

import net.razorvine.pyro.Config;
import net.razorvine.pyro.NameServerProxy;
import net.razorvine.pyro.PyroException;
import net.razorvine.pyro.PyroProxy;
import net.razorvine.pyro.PyroURI;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A runner owns one Python daemon process and the temporary script behind it, so it must be
 * closed, directly or through removeModule, to stop that process.
 */
public class PyroPythonRunner implements AutoCloseable, Serializable {
    private static final Logger logger = LogManager.getLogger(PyroPythonRunner.class);
    /**
     * Python source for the daemon. startPyroDaemon fills each ${...} placeholder by plain text
     * replacement. The script registers the class under the generated module name in the name
     * server on ${port}, which is the lookup key the Java side polls for.
     */
    private static final String PYRO_DAEMON_MODULE_TEMPLATE = "# saved as ${pyroModuleName}_${pyroClassName}_server.py\n" +
            "import Pyro4\n" +
            "from ${pyroModuleName} import ${pyroClassName}\n" +
            "\n" +
            "\n" +
            "daemon = Pyro4.Daemon()                     # make a Pyro daemon\n" +
            "ns = Pyro4.locateNS(None, ${port})            # find the name server\n" +
            "\n" +
            "uri = daemon.register(${pyroClassName})     # register the greeting maker as a Pyro object\n" +
            "ns.register(\"${pyroDaemonModuleName}\", uri)    # register the object with a name in the name server\n" +
            "\n" +
            "print(\"Ready.\")\n" +
            "daemon.requestLoop()                        # start the event loop of the server to wait for calls";


    private final String pyroModuleName;
    private final String pyroClassName;
    private final String pythonPath;
    /**
     * Transient, so it is left out when a runner is serialized.
     */
    private final transient PyroDaemonHolder pyroDaemonHolder;
    /**
     * Registry for addModule, callPython and removeModule. The keys come from
     * RandomString.getRandomCode.
     */
    private static ConcurrentMap<String, PyroPythonRunner> pythonModules = new ConcurrentHashMap<>();
    /**
     * The single name server process shared by every runner. A later start replaces it after
     * killing the live one.
     */
    private static final AtomicReference<Process> PYRO_NAME_SERVER_PROCESS = new AtomicReference<>();
    /**
     * Set only when a lookup succeeds. startPyroDaemon reads it to find each daemon's
     * registration.
     */
    private static final AtomicReference<NameServerProxy> PYRO_NAME_SERVER_PROXY = new AtomicReference<>();

    static {
        // The serializer is set before anything talks to Pyro. Both launched processes list pickle
        // in PYRO_SERIALIZERS_ACCEPTED so they accept it.
        Config.SERIALIZER = Config.SerializerType.pickle;
        //starts the Pyro name server on a free port and uses that port for all lookups

        Config.NS_PORT = startPyroNameServerAndWaitForResponse();

    }

    /**
     * Starts the daemon immediately. pythonPath must let Python import pyroModuleName, because the
     * generated script does "from pyroModuleName import pyroClassName".
     */
    public PyroPythonRunner(String pyroModuleName, String pyroClassName, String pythonPath) {
        this.pyroModuleName = pyroModuleName;
        this.pyroClassName = pyroClassName;
        this.pythonPath = pythonPath;

        try {
            pyroDaemonHolder = startPyroDaemon();
        } catch (IOException e) {
            logger.error("The pyro daemon couldn't be started", e);

            // An IOException from creating or writing the script becomes an unchecked exception,
            // so no runner exists without a daemon.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the PYTHONPATH from package files first, downloading any that are not already in the
     * target directory, then starts the daemon as above.
     */
    public PyroPythonRunner(String pyroModuleName, String pyroClassName, List<String> mavenRepositoryBaseUrls,
                            List<String> sparkPythonModuleRelativeUrls, String directoryToDownloadPythonPackages) {
        this(pyroModuleName, pyroClassName, getPythonPath(mavenRepositoryBaseUrls, sparkPythonModuleRelativeUrls,
                                                            directoryToDownloadPythonPackages));
    }

    /**
     * Polls getUrlResponseCode through Awaiter. The predicate is satisfied once the code is
     * anything but 504, and only a final 200 counts as found.
     */
    private static boolean isUrlReturnsOk(String urlString) {
        AtomicReference<Integer> responseCode = new AtomicReference<>();
        Awaiter.awaitUntil(urlString, us -> {
                                          responseCode.set(getUrlResponseCode(us));
                                          return responseCode.get() != HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                                        }, 300, 20000);

        return HttpURLConnection.HTTP_OK == responseCode.get();
    }

    /**
     * Maps any URL to an HTTP-style status: the real code for HTTP(S), 200 when a stream opens,
     * 404 for a missing local file, 500 for other I/O errors.
     */
    private static int getUrlResponseCode(String urlString) {
        try {
            URL url = new URL(urlString);
            // This static setting affects every HttpURLConnection in the JVM. A redirecting
            // repository yields a 3xx code here, which isUrlReturnsOk treats as not found.
            HttpURLConnection.setFollowRedirects(false);
            URLConnection urlConnection = url.openConnection();
            // file: URLs are recognised by the simple class name of their connection, so a missing
            // local file can be told apart as 404.
            if (!urlConnection.getClass().getSimpleName().equals("FileURLConnection")) {
                if (urlConnection instanceof HttpURLConnection) {
                    HttpURLConnection huc = (HttpURLConnection) urlConnection;
                    return huc.getResponseCode();
                } else {
                    // Schemes that are neither file nor HTTP, such as jar:, are checked by opening
                    // a stream. A FileNotFoundException here falls to the outer catch and gives
                    // 500.
                    try (InputStream ignored = urlConnection.getInputStream()) {
                        //opening the stream is enough to check that the resource exists
                        return HttpURLConnection.HTTP_OK;
                    }
                }
            } else {
                try (InputStream ignored = urlConnection.getInputStream()) {
                    //opening the stream is enough to check that the resource exists
                    return HttpURLConnection.HTTP_OK;
                }
                catch (FileNotFoundException ex) {
                    logger.error("The file at this path could not be found while checking the existence of spark" +
                            " python modules: " + urlString, ex);

                    return HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        } catch (IOException ex) {
            logger.error("Error while trying to download the url: " + urlString, ex);

            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    /**
     * Returns the local package paths joined with File.pathSeparator. For example, directory
     * "/tmp" and relative URLs "g/a.zip" and "g/b.zip" give "/tmp/a.zip:/tmp/b.zip" on Unix.
     * Unresolved modules are left out, and an empty list gives "".
     */
    public static String getPythonPath(List<String> mavenRepositoryBaseUrls, List<String> sparkPythonModuleRelativeUrls,
                                       String directoryToDownloadPythonPackages) {
        List<String> sparkModuleFilePackages = sparkPythonModuleRelativeUrls.stream()
                                                                            .map(sparkPythonModuleRelativeUrl -> {
                                                                                // The file name is the last segment of the relative
                                                                                // URL, so "com/x/pkg-1.zip" is stored as
                                                                                // "pkg-1.zip".
                                                                                String moduleName =
                                                                                        new File(sparkPythonModuleRelativeUrl).getName();

                                                                                try {
                                                                                    //Open section: check if the path exists in the local
                                                                                    String correctedDirectoryToDownload =
                                                                                            directoryToDownloadPythonPackages.endsWith(File.separator) ?
                                                                                                    directoryToDownloadPythonPackages :
                                                                                                    directoryToDownloadPythonPackages + File.separator;
                                                                                    String expectedModuleFilePath =
                                                                                            correctedDirectoryToDownload + moduleName;
                                                                                    // An existing local copy is reused as it is, with no
                                                                                    // check against the repositories.
                                                                                    if (new File(expectedModuleFilePath).exists()) {
                                                                                        return expectedModuleFilePath;
                                                                                    }
                                                                                    //Close section

                                                                                    Optional<String> firstMavenRepositoryWherePackageWasFound =
                                                                                            mavenRepositoryBaseUrls.stream()
                                                                                                    .filter(mavenRepositoryBaseUrl -> {
                                                                                                        String packageUrl =
                                                                                                                getCorrectedPackageUrl(sparkPythonModuleRelativeUrl,
                                                                                                                                        mavenRepositoryBaseUrl);

                                                                                                        // Because findFirst is lazy, repositories are probed
                                                                                                        // in list order and the probing stops at the first
                                                                                                        // one that answers 200.
                                                                                                        return isUrlReturnsOk(packageUrl);
                                                                                                    }).findFirst();

                                                                                    if (!firstMavenRepositoryWherePackageWasFound.isPresent()) {
                                                                                        logger.warn("The configured python module was not found in any repository configured. Python module relative url: "
                                                                                                + sparkPythonModuleRelativeUrl);

                                                                                        // An empty string marks a module that was not found.
                                                                                        // The filter after the map removes it before the
                                                                                        // join.
                                                                                        return "";
                                                                                    }

                                                                                    File sparkPythonPackageFile =
                                                                                            new File(expectedModuleFilePath);

                                                                                    String correctedPackageUrl =
                                                                                            getCorrectedPackageUrl(sparkPythonModuleRelativeUrl,
                                                                                                    firstMavenRepositoryWherePackageWasFound.get());
                                                                                    // Downloads to the same path the local check looked
                                                                                    // at, so the next call for this module takes the
                                                                                    // local branch.
                                                                                    FileUtils.copyURLToFile(new URL(correctedPackageUrl),
                                                                                            sparkPythonPackageFile);

                                                                                    return sparkPythonPackageFile.toString();
                                                                                } catch (IOException e) {
                                                                                    // A failed download is reported and skipped rather
                                                                                    // than failing the whole path.
                                                                                    e.printStackTrace();
                                                                                    return "";
                                                                                }
                                                                            }).filter(s -> !"".equals(s))
                                                                            .collect(Collectors.toList());

        return String.join(File.pathSeparator, sparkModuleFilePackages);
    }

    private static String getCorrectedPackageUrl(String sparkPythonModuleRelativeUrl,
                                                 String mavenRepositoryBaseUrl) {
        if (!mavenRepositoryBaseUrl.endsWith("/")
                && !sparkPythonModuleRelativeUrl.startsWith("/"))
            mavenRepositoryBaseUrl = mavenRepositoryBaseUrl + "/";

        return mavenRepositoryBaseUrl + sparkPythonModuleRelativeUrl;
    }

    /**
     * Synchronized on the class, so two starts cannot interleave. It returns the chosen port even
     * when no name server could be found.
     */
    private synchronized static int startPyroNameServerAndWaitForResponse() {
        NameServerProxy ns = null;

        // A previous live name server is force-killed before the new one takes its place.
        if (PYRO_NAME_SERVER_PROCESS.get() != null
                && PYRO_NAME_SERVER_PROCESS.get().isAlive()) {
            killProcess(PYRO_NAME_SERVER_PROCESS.get());
        }

        // launch the Pyro naming server as an object name server
        Map<String, String> environmentVariables = new HashMap<>();
        environmentVariables.put("PYRO_SERIALIZERS_ACCEPTED", "serpent,json,marshal,pickle");

        // The probe socket closes on return, so the port is free when the name server binds it
        // moments later.
        int availablePort = getAvailablePort();

        List<String> pythonModuleArgs = new ArrayList<>();
        pythonModuleArgs.add("-p");
        pythonModuleArgs.add(String.valueOf(availablePort));

        // Equivalent to running "python -m Pyro4.naming -p <port>".
        Process process = launch("Pyro4.naming", environmentVariables, pythonModuleArgs);

        // Up to 10 lookups with no pause between them. findNameServer returns null on an
        // IOException, which keeps the loop going.
        int numberOfAttempts = 0;
        //retry the lookup a few times while the name server is starting up
        do {
            ns = findNameServer(availablePort);
            numberOfAttempts++;

        } while (ns == null && numberOfAttempts < 10);

        if (ns != null) {
            PYRO_NAME_SERVER_PROXY.set(ns);
        } else {
            logger.error("The name server couldn't be registered. Python invocation functionality would not work correctly");
        }

        PYRO_NAME_SERVER_PROCESS.set(process);

        // Each start adds its own shutdown hook, so every name server launched here is killed when
        // the JVM exits.
        killProcessOnJVMShutdown(process);

        return availablePort;
    }

    private static int getAvailablePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void killProcessOnJVMShutdown(Process process) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> killProcess(process)));
    }

    /**
     * Waits at most 60 seconds for the forced termination. An interrupt during the wait is only
     * logged.
     */
    private static void killProcess(Process process) {
        // Kill the process.
        try {
            process.destroyForcibly().waitFor(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("Trying to terminate the pyro naming server process was interrupted", e);
        }
    }

    /**
     * A null host goes to NameServerProxy.locateNS together with the port. Only an IOException
     * turns into null, which the caller takes as "not ready yet".
     */
    private static synchronized NameServerProxy findNameServer(int portNumber) {
        try {
            return NameServerProxy.locateNS(null, portNumber, null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the daemon script, launches it, and waits for its registration. The returned holder
     * is the only record of the process and the temp file.
     */
    private PyroDaemonHolder startPyroDaemon() throws IOException {
        // createTempFile adds a unique part between prefix and suffix, so several runners for the
        // same class get distinct script names and name server entries.
        File pythonModuleForPyroDaemon = File.createTempFile(pyroModuleName + "_" + pyroClassName + "_server",
                ".py");
        // The base name is both the module run with "-m" and the name registered in the name
        // server, so the two always match.
        String pyroDaemonModuleName = FilenameUtils.getBaseName(pythonModuleForPyroDaemon.getPath());

        String pyroModuleServer = PYRO_DAEMON_MODULE_TEMPLATE.replace("${pyroModuleName}",
                pyroModuleName)
                .replace("${pyroClassName}", pyroClassName)
                .replace("${pyroDaemonModuleName}", pyroDaemonModuleName)
                .replace("${port}", String.valueOf(Config.NS_PORT));

        FileUtils.writeStringToFile(pythonModuleForPyroDaemon, pyroModuleServer, Charset.defaultCharset());

        // The temp directory is appended so "python -m" can import the generated script alongside
        // the user's modules.
        String pyroModuleServerPythonPath = pythonPath + File.pathSeparator +
                pythonModuleForPyroDaemon.getParentFile()
                        .getAbsolutePath();

        Map<String, String> environmentVariables = new HashMap<>();
        environmentVariables.put("PYRO_SERIALIZER", "pickle");
        environmentVariables.put("PYTHONPATH", pyroModuleServerPythonPath);
        environmentVariables.put("PYRO_SERIALIZERS_ACCEPTED", "serpent,json,marshal,pickle");

        // PYRO_SERIALIZER=pickle in this environment matches the pickle serializer the Java side
        // uses for calls.
        Process pyroDaemonProcess = launch(pyroDaemonModuleName, environmentVariables);

        NameServerProxy nameServerProxy = PYRO_NAME_SERVER_PROXY.get();
        PyroProxy remoteObject;
        try {
            //As we launch a separate process for the pyro daemon, it sometimes takes a bit of time
            //to register to name server so we make a simple await before looking up
            Awaiter.awaitUntil(nameServerProxy, nameServerProxy1 -> {
                try {
                    nameServerProxy1.lookup(pyroDaemonModuleName);
                    return true;
                } catch (IOException | PyroException e) {
                    return false;
                }
            }, 2 * 60, 100);
            // The lookup is repeated after the wait so a URI can be taken, and it throws if the
            // daemon never registered.
            PyroURI pyroURI = nameServerProxy.lookup(pyroDaemonModuleName);
            remoteObject = new PyroProxy(pyroURI);
        } catch (IOException | RuntimeException e) {
            // On any failure the new process and script are removed before rethrowing, so no
            // daemon is left behind for a runner that does not exist.
            killProcess(pyroDaemonProcess);
            pythonModuleForPyroDaemon.delete();
            throw e;
        }

        return new PyroDaemonHolder(pyroDaemonModuleName, pyroDaemonProcess, remoteObject,
                pythonModuleForPyroDaemon.getAbsolutePath());
    }

    /**
     * PyroException is unchecked and propagates unchanged. Only I/O errors are logged and wrapped.
     */
    public Object[] callPython(String methodName, Object... arguments) {
        try {
            PyroProxy remoteObject = pyroDaemonHolder.getRemoteObject();
            Object returnValue = remoteObject.call(methodName, arguments);
            // A python tuple arrives as an array and a list as a List; any other value, None
            // included, is the one value returned.
            if (returnValue instanceof Object[]) {
                return (Object[]) returnValue;
            }
            return returnValue instanceof List ? ((List<?>) returnValue).toArray() : new Object[]{returnValue};
        } catch (IOException e) {
            logger.error("An exception while calling the python method " + methodName, e);

            throw new RuntimeException(e);
        }
    }

    /**
     * Runs a module with no extra arguments.
     */
    private static Process launch(String pythonModule, Map<String, String> environmentVariables) {
        return launch(pythonModule, environmentVariables, new ArrayList<>());
    }

    /**
     * The child inherits the JVM's environment, and the given variables are added on top,
     * overriding any with the same name.
     */
    private static Process launch(String pythonModule, Map<String, String> environmentVariables,
                                  List<String> pythonModuleArgs) {
        List<String> stringList = new ArrayList<>();

        // The interpreter can be chosen with the system property spark.pyspark.python. A missing
        // or blank value falls back to "python" on the PATH.
        String pythonCommandName = System.getProperty("spark.pyspark.python");

        if (pythonCommandName == null || "".equals(pythonCommandName.trim())) {
            pythonCommandName = "python";
        }

        stringList.add(pythonCommandName);
        stringList.add("-m");
        stringList.add(pythonModule);
        stringList.addAll(pythonModuleArgs);


        ProcessBuilder processBuilder = new ProcessBuilder(stringList);
        processBuilder.environment()
                .putAll(environmentVariables);

        try {
            return processBuilder.start();
        } catch (IOException e) {
            logger.error("The python module couldn't be launched: " + pythonModule, e);

            throw new RuntimeException(e);
        }
    }

    /**
     * Builds and starts a runner at once, so a failure throws before anything is stored. The
     * returned key is what the two other static methods expect.
     */
    public static String addModule(String pyroModuleName, String pyroClassName, String pythonPath) {
        String moduleKey = RandomString.getRandomCode();
        PyroPythonRunner pyroPythonRunner = new PyroPythonRunner(pyroModuleName, pyroClassName, pythonPath);

        pythonModules.put(moduleKey, pyroPythonRunner);

        return moduleKey;
    }

    /**
     * Unknown keys throw rather than returning null. The result is the Object[] from the instance
     * method.
     */
    public static Object callPython(String moduleKey, String methodName, Object... arguments) {
        if (!pythonModules.containsKey(moduleKey)) {
            throw new RuntimeException("The module key couldn't be found: " + moduleKey);
        }

        PyroPythonRunner pyroPythonRunner = pythonModules.get(moduleKey);
        Object result;
        result = pyroPythonRunner.callPython(methodName, arguments);

        return result;
    }

    /**
     * An unknown key is ignored. The runner is closed before its entry is removed.
     */
    public static void removeModule(String moduleKey) {
        if (!pythonModules.containsKey(moduleKey)) {
            return;
        }

        PyroPythonRunner pyroPythonRunner = pythonModules.get(moduleKey);
        pyroPythonRunner.close();
        pythonModules.remove(moduleKey);
    }

    /**
     * Demonstration run: it starts a runner for a sample module, writes it to a file and reads it
     * back through Java serialization, then times eleven calls to linear_regress.
     */
    public static void main(String[] args) {
        String pythonPath = "C:\\Users\\exampleuser\\Documents\\CCM\\PersonalizedAnalytics\\code\\testsparkwebui2issue" +
                "\\temp3\\python-sample\\python-sample.zip";

        Instant beforeRunnerInit = Instant.now();


        // rangeClosed(1, 1) yields a single value, so exactly one runner is created.
        IntStream.rangeClosed(1, 1)
                .parallel()
                .forEach(pyroPythonRunnerCounter -> {
                    // try-with-resources closes the runner, so its daemon and script are removed
                    // when the block ends.
                    try (PyroPythonRunner pyroPythonRunner = new PyroPythonRunner("plot_ols", "Test", pythonPath)) {
                        try (FileOutputStream file =
                                     new FileOutputStream("C:\\temp\\pythonrunnerser.txt");
                             ObjectOutputStream out = new ObjectOutputStream(file)) {

                            // Method for serialization of object
                            out.writeObject(pyroPythonRunner);
                        }

                        // Method for deserialization of object
                        PyroPythonRunner pyroPythonRunner1;
                        try (FileInputStream fileIn = new FileInputStream("C:\\temp\\pythonrunnerser.txt");
                             ObjectInputStream objectInputStream = new ObjectInputStream(fileIn)) {
                            // The read-back copy has a null pyroDaemonHolder because the field is
                            // transient. The calls below use the original runner.
                            pyroPythonRunner1 =
                                    (PyroPythonRunner) objectInputStream.readObject();
                        }

                        Duration initTime = Duration.between(beforeRunnerInit, Instant.now());
                        System.out.println("Init time: " + initTime.getSeconds());

                        // Values 0 through 10 inclusive give eleven calls.
                        IntStream.rangeClosed(0, 10)
                                .forEach(value -> getResult(pyroPythonRunner, value));
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Calls linear_regress with no arguments and prints the returned array. A PyroException is
     * printed and the timing still runs.
     */
    private static void getResult(PyroPythonRunner pyroPythonRunner, int value) {
        Instant beforeResult = Instant.now();

        try {
            System.out.println("Result Number: " + value);
            Object result = pyroPythonRunner.callPython("linear_regress");
            System.out.println(result);
        } catch (PyroException e) {
            e.printStackTrace();
        }

        Duration resultTime = Duration.between(beforeResult, Instant.now());
        // getNano returns only the nanoseconds within the current second of the duration.
        System.out.println("Result time: " + resultTime.getNano());
    }

    /**
     * Immutable bundle of what close needs: the proxy used for calls, the daemon process, and the
     * path of the script to delete.
     */
    private static class PyroDaemonHolder {
        private final String pyroDaemonModuleName;
        private final Process pyroDaemonProcess;
        private final PyroProxy remoteObject;
        private final String pythonModuleForPyroDaemonAbsolutePath;

        PyroDaemonHolder(String pyroDaemonModuleName, Process pyroDaemonProcess, PyroProxy remoteObject,
                         String pythonModuleForPyroDaemonAbsolutePath) {
            this.pyroDaemonModuleName = pyroDaemonModuleName;
            this.pyroDaemonProcess = pyroDaemonProcess;
            this.remoteObject = remoteObject;
            this.pythonModuleForPyroDaemonAbsolutePath = pythonModuleForPyroDaemonAbsolutePath;
        }

        public String getPyroDaemonModuleName() {
            return pyroDaemonModuleName;
        }

        Process getPyroDaemonProcess() {
            return pyroDaemonProcess;
        }

        PyroProxy getRemoteObject() {
            return remoteObject;
        }

        String getPythonModuleForPyroDaemonAbsolutePath() {
            return pythonModuleForPyroDaemonAbsolutePath;
        }
    }

    /**
     * Closes the proxy first, then force-kills the daemon and waits up to 60 seconds, then deletes
     * the generated script. The shared name server is not touched.
     */
    @Override
    public void close() {
        Process pyroDaemonProcess = pyroDaemonHolder.getPyroDaemonProcess();

        pyroDaemonHolder.getRemoteObject().close();

        if (pyroDaemonProcess != null)
            killProcess(pyroDaemonProcess);

        File file = new File(pyroDaemonHolder.getPythonModuleForPyroDaemonAbsolutePath());
        file.delete();
    }

    /**
     * Manual check of getPythonPath: it resolves two versions of one zip package from a file:
     * repository into java.io.tmpdir.
     */
    public static class PythonRunnerTester {
        public static void main(String[] args) throws IOException {
            String mavenRepositoryBaseUrl = "file:///c:/localdev-AppManagementS3Bucket/releases";
            List<String> mavenRepositories = new ArrayList<>();
            mavenRepositories.add(mavenRepositoryBaseUrl);

            DependencyUtil.MavenPackage mavenPackage = new DependencyUtil.MavenPackage("com.tellario.spark",
                    "spark-zs-python-test", "8.0.0.56", "zip");
            DependencyUtil.MavenPackage mavenPackage2 = new DependencyUtil.MavenPackage("com.tellario.spark", "spark-zs-python-test",
                    "8.0.0.32", "zip");

            List<String> mavenPackageRelativeUrls = new ArrayList<>();
            mavenPackageRelativeUrls.add(mavenPackage.getRelativeUrl());
            mavenPackageRelativeUrls.add(mavenPackage2.getRelativeUrl());

            String directoryToDownload = System.getProperty("java.io.tmpdir");
            // The returned path is discarded. The run only shows whether the files were found and
            // downloaded.
            PyroPythonRunner.getPythonPath(mavenRepositories, mavenPackageRelativeUrls, directoryToDownload);

        }
    }
}
