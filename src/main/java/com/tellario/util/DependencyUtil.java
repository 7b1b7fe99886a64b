/*
 * Resolves Maven packages by finding Spark's DependencyUtils class in a directory of jars and
 * calling its resolveMavenDependencies method by reflection, retrying until the result counts as a
 * success. The coordinate types parse and render group:artifact:version strings and derive Ivy jar
 * names, repository paths and S3 locations from them, while the filters pick jar files out of a
 * directory. DependencyList carries the settings passed to the reflected method, and the call
 * shape is chosen from that method's parameter count. The remaining helpers register repository
 * credentials in Ivy's static credentials store and append jars to the system class loader at
 * runtime.
 */
package com.tellario.util;

import com.tellario.core.model.Awaiter;
import com.typesafe.config.Config;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import scala.Option;
import scala.collection.mutable.ArraySeq;

public class DependencyUtil {
  /**
   * Result string that the retry predicate treats as a failed resolution; any other string counts
   * as success.
   */
  private static final String FAILED_KEY = "failed";

  /**
   * Collection view over a list of packages; the list passed in is stored as is, so later changes
   * to it show through here.
   */
  public static class MavenPackageCollection extends AbstractCollection<MavenPackage> {
    private final List<MavenPackage> mavenPackages;

    public MavenPackageCollection(List<MavenPackage> mavenPackages) {
      this.mavenPackages = mavenPackages;
    }

    public MavenPackageCollection(String packages) {
      this(getMavenPackageCollectionFromPackagesString(packages));
    }

    /**
     * Splits on commas without trimming, so "a:b:1, c:d:2" gives two packages, the second with a
     * group id that starts with a space. Null gives an empty list; an empty string gives one empty
     * element, which fromCoordinate cannot split into three parts, so it throws there.
     */
    private static List<MavenPackage> getMavenPackageCollectionFromPackagesString(String packages) {
      if (packages == null){
        return new ArrayList<>();
      }
      return Arrays.asList(packages.split(","))
          .stream()
          .map(pckg -> MavenPackage.fromCoordinate(pckg))
          .collect(Collectors.toList());
    }

    /**
     * Writes into the wrapped list, so that list must accept additions; returns this so calls can
     * be chained.
     */
    public MavenPackageCollection add(String groupId, String artifactId, String version) {
      mavenPackages.add(new MavenPackage(groupId, artifactId, version));
      return this;
    }

    /**
     * Inverse of the string constructor: packages a:b:1 and c:d:2 give "a:b:1,c:d:2".
     */
    public String asCommaSeparatedCoordinatesList() {
      return String.join(",", getPackageListAsString());
    }

    public List<String> getPackageListAsString() {
      return mavenPackages.stream()
          .map(mavenPackage -> mavenPackage.asCoordinate())
          .collect(Collectors.toList());
    }

    @Override
    public Iterator<MavenPackage> iterator() {
      return mavenPackages.iterator();
    }

    @Override
    public int size() {
      return mavenPackages.size();
    }
  }

  /**
   * One Maven artifact; the extension, set only by the four-argument constructor and otherwise
   * jar, feeds the jar file name and through it the repository path.
   */
  public static class MavenPackage {

    public String getArtifactId() {
      return artifactId;
    }

    public String getGroupId() {
      return groupId;
    }

    public String getVersion() {
      return version;
    }

    private final String groupId;
    private final String artifactId;
    private final String version;
    private final String extension;

    public MavenPackage(String groupId, String artifactId, String version) {
      this(groupId, artifactId, version, "jar");
    }

    public MavenPackage(String groupId, String artifactId, String version, String extension) {
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.version = version;
      this.extension = extension;
    }

    public String asCoordinate() {
      return String.format("%s:%s:%s", groupId, artifactId, version);
    }

    /**
     * Splits on colons. The assert runs only with assertions enabled; without them fewer than
     * three parts throws ArrayIndexOutOfBoundsException and parts past the third are ignored. The
     * extension is always jar here.
     */
    public static MavenPackage fromCoordinate(String pckg) {
      String[] pckgParts = pckg.split(":");
      assert (pckgParts.length == 3);
      MavenPackage mavenPackage = new MavenPackage(
          pckgParts[0], pckgParts[1], pckgParts[2]);
      return mavenPackage;
    }

    /**
     * Name matched by IvyJarFilter: org.foo:bar:1.0 gives org.foo_bar-1.0.jar.
     */
    public String toIvyJarName() {
      String ivyJarName = String.format("%s_%s-%s.jar", groupId, artifactId, version);
      return ivyJarName;
    }

    /**
     * Joins the parts in getRelativeUrl; the dots of the group id are replaced by it.
     */
    String separator = "/";

    public String getJarLocationOnS3(String bucketName) {
      String bucketKey = getBucketKey();
      String jarLocationOnS3 = String.format("s3://%s/%s", bucketName, bucketKey);
      return jarLocationOnS3;
    }

    /**
     * Prefixes the relative path with snapshots/ when the version contains SNAPSHOT, matched
     * case-sensitively, so 1.0-snapshot lands under releases/.
     */
    public String getBucketKey() {
      String bucketKey = getRelativeUrl();
      //TODO: Take the version and check if its a snapshot from ivy itself
      if (getVersion().contains("SNAPSHOT")) {
        bucketKey = "snapshots/" + bucketKey;
      } else {
        bucketKey = "releases/" + bucketKey;
      }
      return bucketKey;
    }

    /**
     * Maven repository layout: group id dots become separators, followed by artifact, version and
     * file name, e.g. org/foo/bar/1.0/bar-1.0.jar.
     */
    public String getRelativeUrl() {
      return getGroupId().replace(".", separator)
          + separator
          + getArtifactId()
          + separator
          + getVersion()
          + separator
          + getJarFileName();
    }

    /**
     * Uses the stored extension, so a package built with extension pom gives bar-1.0.pom.
     */
    public String getJarFileName() {
      return getArtifactId() + "-" + version + "." + extension;
    }

    @Override
    public String toString() {
      return asCoordinate();
    }
  }

  /**
   * Accepts the files whose name ends in ".jar".
   */
  public static class JarFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
      // The match is case-sensitive, so LIB.JAR is rejected.
      return name.endsWith(".jar");
    }
  }

  /**
   * Selects Ivy-cached jars by comparing each file name, ignoring case, with toIvyJarName of every
   * package; the one-argument constructor uses include mode.
   */
  public static class IvyJarFilter implements FilenameFilter {
    private final Collection<MavenPackage> mavenPackages;
    private final boolean isIncludeFilter;

    public IvyJarFilter(Collection<MavenPackage> mavenPackages) {
      this(mavenPackages, true);
    }

    public IvyJarFilter(Collection<MavenPackage> mavenPackages, boolean isIncludeFilter) {
      this.mavenPackages = mavenPackages;
      this.isIncludeFilter = isIncludeFilter;
    }

    /**
     * In include mode, a name passes when any package matches it. In exclude mode, a name passes
     * when no package matches it. An empty collection accepts nothing in include mode and
     * everything in exclude mode.
     */
    @Override
    public boolean accept(File dir, String name) {
      if (isIncludeFilter) {
        return mavenPackages.stream()
            .anyMatch(mavenPackage -> mavenPackage.toIvyJarName().equalsIgnoreCase(name));
      }
      return mavenPackages.stream()
          .noneMatch(mavenPackage -> mavenPackage.toIvyJarName().equalsIgnoreCase(name));
    }
  }

  /**
   * Lists the directory once through the filter and turns each file into a file: URL in the order
   * listFiles returns. listFiles gives null when the path is not a readable directory, and
   * Arrays.stream then throws NullPointerException.
   */
  public static List<URL> getUrlsInDirectory(File directory, FilenameFilter filenameFilter) {
    List<URL> urlList = Arrays.stream(directory.listFiles(filenameFilter))
        .map(file -> {
          try {
            // A checked MalformedURLException cannot leave the lambda, so it is wrapped in an
            // unchecked exception.
            return file.toURI().toURL();
          } catch (MalformedURLException e) {
            throw new RuntimeException(e);
          }
        })
        .collect(Collectors.toList());
    return urlList;
  }

  public static List<URL> getJarUrlsInDirectory(File directory) {
    return getUrlsInDirectory(directory, new JarFilter());
  }

  public static URL[] getJarUrlsInDirectoryAsArray(File directory) {
    List<URL> dependencies = getJarUrlsInDirectory(directory);
    return dependencies.toArray(new URL[dependencies.size()]);
  }

  /**
   * Builds a loader over every jar in the directory, locates DependencyUtils through it and
   * resolves the packages in jarsConfig; any failure, errors included, comes back wrapped in a
   * RuntimeException.
   */
  public static void resolveMavenDependencies(File baseSparkJarsDir, Config jarsConfig, String jwtToken) {
    try {
      URL[] jarUrlsInDirectoryAsArray = getJarUrlsInDirectoryAsArray(baseSparkJarsDir);
      //Before 3.2.0 the package is "org.apache.spark.deploy"
      Class<?> classToLoad = getDependencyUtilsClass(jarUrlsInDirectoryAsArray); // "org.apache.spark.util"
      resolveMavenDependencies(jarsConfig, classToLoad);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  /**
   * Probes the newer class name first with its own URLClassLoader, whose parent is the system
   * class loader, so a copy already on the application class path is found too. Loading with
   * initialize true runs static initializers. The loader that succeeds stays open because classes
   * it defines still need it to load further classes; only the failed first loader is closed.
   */
  private static Class<?> getDependencyUtilsClass(URL[] jarUrlsInDirectoryAsArray) {
    String postSpark320DependencyUtilClassName = "org.apache.spark.util.DependencyUtils";
    String preSpark320DependencyUtilClassName = "org.apache.spark.deploy.DependencyUtils";
    URLClassLoader postSpark320ClassLoader = new URLClassLoader(jarUrlsInDirectoryAsArray);
    try {
      return Class.forName(postSpark320DependencyUtilClassName,
          true,
          postSpark320ClassLoader);
    } catch (ClassNotFoundException e) {
      try {
        postSpark320ClassLoader.close();
      } catch (IOException closeException) {
        // The fallback below uses its own loader, so probing continues.
      }
      try {
        // A fresh loader is needed because the first one was closed and can no longer load
        // classes.
        return Class.forName(preSpark320DependencyUtilClassName,
            true,
            new URLClassLoader(jarUrlsInDirectoryAsArray));
      } catch (ClassNotFoundException ex) {
        String message = String.format("Probed %s and %s but couldn't find the DependencyUtils class. " +
                "Likely the spark version is not supported",
            postSpark320DependencyUtilClassName,
            preSpark320DependencyUtilClassName);
        throw new RuntimeException(message, ex);
      }
    }
  }
  /**
   * Reads the settings from config, then delegates to the DependencyList overload with the same
   * class.
   */
  public static void resolveMavenDependencies(Config dependencyListConfig, Class<?> classToLoad)
      throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    DependencyList dependencyList = new DependencyList(dependencyListConfig);
    resolveMavenDependencies(dependencyList, classToLoad);
  }

  //Retries the dependency resolution until it returns a non-failed result
  public static void resolveMavenDependencies(DependencyList dependencyList, Class<?> classToLoad)
      throws InvocationTargetException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException {

    // The method and its parameter count are looked up once, outside the predicate, so every
    // attempt reuses them.
    Method method = getResolveMavenDependenciesMethod(classToLoad);
    int parameterCountOfReflectedMethod = method.getParameterCount();

    AtomicReference<Object> result = new AtomicReference<>();
    // The predicate stores each attempt's result; a string passes unless it equals FAILED_KEY, an
    // ArraySeq passes only when non-empty, and any other value, null included, fails.
    Awaiter.awaitUntil(dependencyList,
        dl -> {
          Object resolveResult = retryResolveMavenDependencies(dependencyList, method, parameterCountOfReflectedMethod);
          result.set(resolveResult);
          if (resolveResult instanceof String) {
            return !result.get().equals(DependencyUtil.FAILED_KEY);
          } else if (resolveResult instanceof ArraySeq
              && ((ArraySeq) resolveResult).size() > 0) {
            return true;
          } else {
            return false;
          }
        },
        900L,
        30000L);
    result.get();
  }

  /**
   * Picks the single declared method, public or not, named resolveMavenDependencies whose
   * parameter names include all five listed names, in any order and possibly among others.
   * Reflection sees real parameter names only when the class file records them; otherwise they
   * read arg0, arg1 and so on and no method matches. Zero or several matches throw, so an
   * ambiguous overload is never chosen silently.
   */
  private static Method getResolveMavenDependenciesMethod(Class<?> classToLoad) {
    String methodNameToProbe = "resolveMavenDependencies";
    List<Method> allOverloadedMethods = Arrays.stream(classToLoad.getDeclaredMethods())
        .filter(m -> {
          String[] methodParamsNeeded = {
              "packages",
              "packagesExclusions",
              "repositories",
              "ivyRepoPath",
              "ivySettingsPath",
          };
          List<String> parameters = Arrays.stream(m.getParameters())
              .map(Parameter::getName)
              .collect(Collectors.toUnmodifiableList());
          boolean hasRequiredParameters = new HashSet<>(parameters).containsAll(List.of(methodParamsNeeded));
          return m.getName().equals(methodNameToProbe) && hasRequiredParameters;
        })
        .collect(Collectors.toUnmodifiableList());

    if (allOverloadedMethods.size() == 0) {
      throw new RuntimeException(
          MessageFormat.format("No method with name {0} was found in class {1}", methodNameToProbe, classToLoad.getName())
      );
    } else if (allOverloadedMethods.size() > 1) {
      throw new RuntimeException(MessageFormat.format("More than one method with name {0} was found in class {1}",
          methodNameToProbe,
          classToLoad.getName())
      );
    }
    return allOverloadedMethods.get(0);
  }

  /**
   * Invokes the method statically, as the receiver is null, passing the DependencyList values in
   * the order the chosen arity expects. A blank ivySettingsPath comes back as null, and
   * Option.apply turns it into None.
   */
  private static Object retryResolveMavenDependencies(DependencyList dependencyList, Method method, int parameterCountOfReflectedMethod) {
    try {
      if (parameterCountOfReflectedMethod == 4) {
        //This version of the method in DependencyUtils doesn't have a ivySettingsPath param
        return method.invoke(null,
            dependencyList.getPackageExclusions(),
            dependencyList.getPackages(),
            dependencyList.getRepositories(),
            dependencyList.getIvyRepoPath()
        );
      } else if (parameterCountOfReflectedMethod == 5) {
        //This version has a ivySettingsPath param
        return method.invoke(null,
            dependencyList.getPackageExclusions(),
            dependencyList.getPackages(),
            dependencyList.getRepositories(),
            dependencyList.getIvyRepoPath(),
            Option.apply(dependencyList.getIvySettingsPath())
        );
      } else if (parameterCountOfReflectedMethod == 6) {
        //This version has a ivySettingsPath param + a boolean as an additional param in the head
        return method.invoke(null,
            true,
            dependencyList.getPackageExclusions(),
            dependencyList.getPackages(),
            dependencyList.getRepositories(),
            dependencyList.getIvyRepoPath(),
            Option.apply(dependencyList.getIvySettingsPath())
        );
      } else {
        throw new RuntimeException(
            "The method org.apache.spark.deploy.DependencyUtils#resolveMavenDependencies " +
                "found to with incorrect number of parameters. Likely an incorrect spark version");
      }
    } catch (InvocationTargetException | IllegalAccessException e) {
      // InvocationTargetException wraps whatever the resolve method itself threw; it and access
      // failures are rethrown unchecked.
      throw new RuntimeException("An exception while trying to download maven dependencies:", e);
    }
  }

  /**
   * Registers a user name and password for a repository host in Ivy's static CredentialsStore.
   * Each loader that defines the class gets its own INSTANCE, so classLoader must be the one
   * through which Ivy's resolution runs, or the credentials land in a store it never reads.
   */
  public static void addCredentialsToIvy(String mavenRepositoryHost,
                                         String userName,
                                         String password,
                                         ClassLoader classLoader) throws NoSuchFieldException,
      NoSuchMethodException,
      InvocationTargetException,
      IllegalAccessException,
      ClassNotFoundException {
    Class apacheIvyCredentialsStoreClass = Class.forName("org.apache.ivy.util.url.CredentialsStore",
        true,
        classLoader
    );
    Field credentialStoreField = apacheIvyCredentialsStoreClass.getDeclaredField("INSTANCE");
    // A static field is read with a null receiver.
    Object apacheIvyCredentialStoreObject = credentialStoreField.get(null);

    Method addCredentialsMethod = apacheIvyCredentialsStoreClass.getDeclaredMethod("addCredentials",
        String.class,
        String.class,
        String.class,
        String.class);

    // The first argument is a fixed literal; host, user name and password follow in that order.
    addCredentialsMethod.invoke(apacheIvyCredentialStoreObject, "zs-aws", mavenRepositoryHost, userName, password);
  }


  public static class DependencyList {
    private final String packageExclusions;
    private final String packages;
    private final String repositories;
    private final String ivyRepoPath;
    private final String ivySettingsPath;

    /**
     * Config.getString throws when a key is missing, so excludes, packages, repositories and ivy
     * are required; only ivySettingsPath is optional and defaults to an empty string.
     */
    public DependencyList(Config config) {
      this(config.getString("excludes"),
          config.getString("packages"),
          config.getString("repositories"),
          config.getString("ivy"),
          config.hasPath("ivySettingsPath") ? config.getString("ivySettingsPath") : "");
    }

    /**
     * Leaves the settings path empty, which getIvySettingsPath reports as null.
     */
    public DependencyList(String packageExclusions, String packages, String repositories, String ivyRepoPath) {
      this(packageExclusions, packages, repositories, ivyRepoPath, "");
    }

    public DependencyList(String packageExclusions, String packages, String repositories, String ivyRepoPath, String ivySettingsPath) {
      this.packageExclusions = packageExclusions;
      this.packages = packages;
      this.repositories = repositories;
      this.ivyRepoPath = ivyRepoPath;
      this.ivySettingsPath = ivySettingsPath;
    }

    public String getPackageExclusions() {
      return packageExclusions;
    }

    public String getPackages() {
      return packages;
    }

    public String getRepositories() {
      return repositories;
    }

    public String getIvyRepoPath() {
      return ivyRepoPath;
    }

    /**
     * Returns null for a blank path so that Option.apply yields None in the five- and six-argument
     * calls.
     */
    public String getIvySettingsPath() {
      return StringUtils.isBlank(ivySettingsPath) ? null : ivySettingsPath;
    }
  }

  /**
   * Appends jars to the system class loader at runtime; the addURL method is looked up once per
   * instance and cached in systemAddJar, which only the URLClassLoader path uses.
   */
  public static class JarClassLoading {

    /**
     * Signature of URLClassLoader.addURL, used for the reflective lookup.
     */
    private static final Class<?>[] parameters = new Class[]{URL.class};

    private Method systemAddJar = null;

    public void addJarToClasspath(String fileName) {
      // A relative name resolves against the working directory, and the file need not exist for
      // the URL to be built.
      File f = new File(fileName);
      try {
        addJarToClasspath(f.toURI().toURL());
      } catch (MalformedURLException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * On Java 8 the system class loader is a URLClassLoader. From Java 9 it is not, and the jar is
     * appended through the loader's method that instrumentation uses, which needs
     * --add-opens=java.base/jdk.internal.loader=ALL-UNNAMED. Failures are rethrown as a
     * RuntimeException.
     */
    public void addJarToClasspath(URL url) {
      try {
        if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
          Method appendToClassPath = ClassLoader.getSystemClassLoader().getClass()
              .getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
          appendToClassPath.setAccessible(true);
          // new File(url.toURI()) accepts only file: URLs; other schemes throw
          // IllegalArgumentException, which is rethrown as a RuntimeException.
          appendToClassPath.invoke(ClassLoader.getSystemClassLoader(), new File(url.toURI()).getPath());
          return;
        }
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        if (systemAddJar == null) {
          Class<?> sysclass = URLClassLoader.class;
          // addURL is protected, so setAccessible is needed before invoke.
          systemAddJar = sysclass.getDeclaredMethod("addURL", parameters);
          systemAddJar.setAccessible(true);
        }
        systemAddJar.invoke(sysloader, url);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

  }

}
