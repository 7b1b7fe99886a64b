/*
 * The result of one directory listing: breadcrumb entries from below the base down to the
 * requested path, and the listed children. It also provides the path comparison used across the
 * file-browsing code.
 */
package cloud.prirolix.spark.providers.file;

import java.util.List;

import org.apache.hadoop.fs.Path;

public class FileDataSourceObjectList {
    private final List<FileDataSourceObject> displayParentPathParts;
    private final List<FileDataSourceObject> objectList;

    public FileDataSourceObjectList(List<FileDataSourceObject> displayParentPathParts, List<FileDataSourceObject> objectList) {
        this.displayParentPathParts = displayParentPathParts;
        this.objectList = objectList;
    }

    public static boolean isHadoopPathEquals(Path leftPath, Path rightPath) {
        boolean arePathEqual = leftPath.equals(rightPath);
        if (arePathEqual) {
            return true;
        }
        // Only a single trailing slash is removed, so "a//" and "a" stay different.
        String leftPathUri = leftPath.toUri().toString();
        String leftPathWithoutTrailingSlash = leftPathUri.endsWith("/") ? leftPathUri.substring(0, leftPathUri.length() - 1) : leftPathUri;

        String rightPathUri = rightPath.toUri().toString();
        String rightPathWithoutTrailingSlash = rightPathUri.endsWith("/") ? rightPathUri.substring(0, rightPathUri.length() - 1) : rightPathUri;

        // Compare the URI strings, ignoring a trailing slash
        return leftPathWithoutTrailingSlash.equals(rightPathWithoutTrailingSlash);
    }

    public List<FileDataSourceObject> getDisplayParentPathParts() {
        return displayParentPathParts;
    }

    public List<FileDataSourceObject> getObjectList() {
        return objectList;
    }
}
