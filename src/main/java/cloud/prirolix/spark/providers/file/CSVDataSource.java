/*
 * Extends Spark's built-in CSV v2 source under the short name "csv2" and adds two static helpers
 * for setting up options and browsing files. modifyOptionsHelper combines a scheme, a base path
 * and a HOCON/JSON-encoded path option into full URI strings and writes them back into the
 * options. listObjectsHelper takes those basePath and path values and refuses a path that is not
 * under the base. It then lists the directory, or the file's parent, through the Hadoop FileSystem
 * of the current Spark session. The result holds breadcrumb entries from below the base down to
 * the path, plus one entry per child.
 */
package cloud.prirolix.spark.providers.file;

import cloud.prirolix.spark.SparkSessionLocator;
import cloud.prirolix.spark.providers.CustomTableProvider;

import com.tellario.aws.s3.S3FileHelper;
import com.google.common.net.UrlEscapers;
import com.tellario.util.OSUtils;
import com.tellario.util.StringUtils;
import com.tellario.util.TypesafeConfigUtil;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.execution.datasources.v2.csv.CSVDataSourceV2;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;
import org.jetbrains.annotations.NotNull;

public class CSVDataSource extends CSVDataSourceV2 implements CustomTableProvider {

    @Override
    public String shortName() {
        return "csv2";
    }

    @Override
    public Object listObjects(java.util.Map<String, String> options) {
        return listObjectsHelper(options);
    }

    /**
     * Expects basePath and path to be full URIs, as built by modifyOptionsHelper. Every IO or URI
     * error comes out as a RuntimeException.
     */
    @NotNull
    public static FileDataSourceObjectList listObjectsHelper(java.util.Map<String, String> options) {
        try {
            final SparkSession sparkSession = SparkSessionLocator.createOrGetCurrentSparkSession();

            final String basePath = options.get("basePath");
            final URI hadoopBasePathUri = getEscapedUri(basePath);
            // The filesystem implementation is chosen by the URI scheme and uses Spark's Hadoop
            // configuration.
            final FileSystem hadoopFileSystem = FileSystem.get(hadoopBasePathUri, sparkSession.sparkContext().hadoopConfiguration());
            // The IOException is wrapped so the check fits in a Function. The checker is handed to
            // every listed object, so each isDirectory call makes its own getFileStatus request.
            Function<Path, Boolean> isDirectoryChecker = path -> {
                try {
                    return hadoopFileSystem.getFileStatus(path).isDirectory();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            };
            final String fullPath = options.get("path");
            final Path hadoopBasePath = new Path(hadoopBasePathUri);
            final URI fullPathUri = getEscapedUri(fullPath);
            final Path hadoopFullPath = new Path(fullPathUri);
            if (!isWithinBasePath(hadoopFullPath, hadoopBasePath)) {
                throw new IllegalArgumentException("Path is outside of the base path: " + fullPath);
            }

            // When the path is a file, its parent directory is listed so the file appears with its
            // siblings. A missing path makes getFileStatus throw, and that is rethrown unchecked.
            Path hadoopDirectoryToBrowse = isDirectoryChecker.apply(hadoopFullPath) ? hadoopFullPath : hadoopFullPath.getParent();
            assert hadoopDirectoryToBrowse != null;

            FileStatus[] fileStatuses = hadoopFileSystem.listStatus(hadoopDirectoryToBrowse);

            // Length 0 and null times, because this object is used only to build the breadcrumb
            // list.
            final FileDataSourceObject currentPathObject = new FileDataSourceObject(hadoopFullPath, hadoopBasePath, hadoopFullPath,
                    0, null, null, isDirectoryChecker);

            // Each child keeps hadoopFullPath as its requested path, so isCurrentPath is true for
            // the child that matches a requested file.
            final List<FileDataSourceObject> childPaths =
                    Arrays.stream(fileStatuses)
                            .map(fileStatus -> new FileDataSourceObject(fileStatus.getPath(), hadoopBasePath,
                                    hadoopFullPath, fileStatus.getLen(), fileStatus.getModificationTime(), fileStatus.getAccessTime(), isDirectoryChecker))
                            .collect(Collectors.toList());

            return new FileDataSourceObjectList(currentPathObject.getDisplayParentsIncludingSelf(), childPaths);
        } catch (IOException | URISyntaxException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Walks from the path up to the root, comparing each step with the base while ignoring a
     * trailing slash. It returns false once getParent gives null.
     */
    private static boolean isWithinBasePath(Path path, Path basePath) {
        for (Path current = path; current != null; current = current.getParent()) {
            if (FileDataSourceObjectList.isHadoopPathEquals(current, basePath)) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static URI getEscapedUri(String basePath) throws URISyntaxException {
        final String escapedBasePath = UrlEscapers.urlFragmentEscaper().escape(basePath);
        return new URI(escapedBasePath);
    }

    @Override
    public CaseInsensitiveStringMap modifyOptions(java.util.Map<String, String> options) {
        return modifyOptionsHelper(options);
    }

    @NotNull
    public static CaseInsensitiveStringMap modifyOptionsHelper(java.util.Map<String, String> optionsCaseInsensitive) {
        final CaseInsensitiveStringMap options = new CaseInsensitiveStringMap(optionsCaseInsensitive);

        // CaseInsensitiveStringMap holds lower-cased keys, so this copy has lower-case keys. The
        // lower-case puts below replace the originals, and every other option passes through
        // unchanged.
        final Map<String, String> correctedOptionsToSupportLocalDebugging = new HashMap<>(options);

        // Defaults to s3 and is lower-cased, which decides the separator chosen further down.
        final String scheme = options.getOrDefault("scheme", "s3").toLowerCase(Locale.ROOT);

        String basePath = options.get("basePath");
        final String correctedBasePathForLocalFileSystem;
        // For the file scheme, a base path with no slash is treated as one directory name under
        // the filesystem root, or under the local drive on Windows.
        if (scheme.equalsIgnoreCase("file") && !basePath.contains("/")) {
            if (OSUtils.isWindows()) {
                final String localDrive = S3FileHelper.getLocalDrive();
                // Backslashes become forward slashes so the drive fits into a URI path. For
                // instance, "C:\" would give "/C:/data" for base "data".
                final String localDriveWithForwardSlash = localDrive.replace('\\', '/');
                correctedBasePathForLocalFileSystem = "/" + localDriveWithForwardSlash + basePath;
            } else {
                correctedBasePathForLocalFileSystem = "/" + basePath;
            }
        } else {
            correctedBasePathForLocalFileSystem = basePath;
        }

        final String path = options.get("path");
        // The path option is parsed as HOCON/JSON text and must hold an object with
        // currentBrowsingPath and/or corePath.
        final Config jsonPath = ConfigFactory.parseString(path);

        final Map<String, String> pathMap = TypesafeConfigUtil.getMapFromConfig(jsonPath.root());

        final String currentBrowsingPath = pathMap.get("currentBrowsingPath");

        // A non-blank currentBrowsingPath takes precedence. Otherwise the core path is used.
        final String corePath = StringUtils.isBlank(currentBrowsingPath) ? pathMap.get("corePath") : currentBrowsingPath;

        final String pathTrimmed = corePath.trim();

        // The value is trimmed and at most one leading and one trailing slash are removed, so "
        // /a/b/ " becomes "a/b", which is then joined after a single slash.
        final String correctedPathWithPrefixSlashRemoved = pathTrimmed.startsWith("/") ? pathTrimmed.substring(1) : pathTrimmed;
        final String correctedPathWithSuffixSlashRemoved = correctedPathWithPrefixSlashRemoved.endsWith("/") ? correctedPathWithPrefixSlashRemoved.substring(0, correctedPathWithPrefixSlashRemoved.length() - 1) : correctedPathWithPrefixSlashRemoved;

        final String schemePathSeparator = scheme.equalsIgnoreCase("file") ? "" : "//";

        final String fullBasePath = String.format("%s:" + schemePathSeparator + "%s", scheme, correctedBasePathForLocalFileSystem);
        final String fullPath = String.format("%s/%s", fullBasePath, correctedPathWithSuffixSlashRemoved);
        correctedOptionsToSupportLocalDebugging.put("path", fullPath);
        correctedOptionsToSupportLocalDebugging.put("basePath".toLowerCase(Locale.ROOT), fullBasePath);
        correctedOptionsToSupportLocalDebugging.put("correctedBasePathForLocalFileSystem".toLowerCase(Locale.ROOT), correctedBasePathForLocalFileSystem);
        correctedOptionsToSupportLocalDebugging.put("scheme", scheme);
        // Marks the returned map as already processed by this helper.
        correctedOptionsToSupportLocalDebugging.put("isOptionsCorrected".toLowerCase(Locale.ROOT), "true");
        return new CaseInsensitiveStringMap(correctedOptionsToSupportLocalDebugging);
    }
}
