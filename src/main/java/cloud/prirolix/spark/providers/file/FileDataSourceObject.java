/*
 * One entry in a file-browse listing. It wraps a Hadoop Path together with the listing's base path
 * and requested path, the size and times, and a directory check supplied by the lister. Jackson
 * serializes the getters that lack @JsonIgnore: URI, name and the flag getters. Breadcrumb lists
 * are built by walking getParent from this path and then reversing, so the outermost entry comes
 * first. Each parent entry copies this object's length, times and checker.
 */
package cloud.prirolix.spark.providers.file;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.apache.hadoop.fs.Path;

public class FileDataSourceObject {
    private final Path path;
    private final Path fullBasePath;
    private final Path fullPath;
    private final long fileLength;
    private final Long modificationTime;
    private final Long accessTime;
    /**
     * Directory status is not cached. Every isDirectory call asks the checker again.
     */
    private final Function<Path, Boolean> isDirectoryChecker;

    public FileDataSourceObject(Path path, Path fullBasePath, Path fullPath, long fileLength,
                                Long modificationTime, Long accessTime, Function<Path, Boolean> isDirectoryChecker) {
        this.path = path;
        this.fullBasePath = fullBasePath;
        this.fullPath = fullPath;
        this.fileLength = fileLength;
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
        this.isDirectoryChecker = isDirectoryChecker;
    }

    public String getPathUri() {
        return path.toUri().toString();
    }

    public String getName() {
        return path.getName();
    }

    public boolean isAbsolute() {
        return path.isAbsolute();
    }

    public boolean isRoot() {
        return path.isRoot();
    }

    /**
     * True when this entry is the path that was asked for; a trailing slash makes no difference.
     */
    public boolean isCurrentPath() {
        return FileDataSourceObjectList.isHadoopPathEquals(this.path, this.fullPath);
    }

    public boolean isDirectory() {
        return this.isDirectoryChecker.apply(this.path);
    }

    @JsonIgnore
    public List<FileDataSourceObject> getParents() {
        // Stops only at null, so the list reaches the filesystem root and ignores the base path.
        Function<Path, Boolean> isStopRecursionFunction = Objects::isNull;
        return getParentDataSourceObjects(isStopRecursionFunction, false);
    }

    private List<FileDataSourceObject> getParentDataSourceObjects(Function<Path, Boolean> isStopRecursionFunction, boolean includeSelf) {
        final List<FileDataSourceObject> parents = new ArrayList<>();
        for (Path parentPath = (includeSelf ? this.path : this.path.getParent()); !isStopRecursionFunction.apply(parentPath); parentPath = parentPath.getParent()) {
            final FileDataSourceObject parentDataSourceObject = new FileDataSourceObject(parentPath, this.fullBasePath,
                    this.fullPath, this.fileLength, this.modificationTime, this.accessTime, this.isDirectoryChecker);
            parents.add(parentDataSourceObject);
        }
        // Reversed into root-first order, so that example gives [x, y.csv]. The list is returned
        // read-only.
        Collections.reverse(parents);
        return Collections.unmodifiableList(parents);
    }

    @JsonIgnore
    public List<FileDataSourceObject> getDisplayParents() {
        final boolean includeSelf = false;
        return getDisplayParents(includeSelf);
    }

    private List<FileDataSourceObject> getDisplayParents(boolean includeSelf) {
        // Stop walking up once the base path is reached
        Function<Path, Boolean> isStopRecursionFunction = parentPath -> {
            // The base itself is left out. A path that is not under the base walks up to null and
            // keeps every ancestor.
            return parentPath == null || FileDataSourceObjectList.isHadoopPathEquals(parentPath, this.fullBasePath);
        };

        return getParentDataSourceObjects(isStopRecursionFunction, includeSelf);
    }

    @JsonIgnore
    public List<FileDataSourceObject> getDisplayParentsIncludingSelf() {
        final boolean includeSelf = true;
        return getDisplayParents(includeSelf);
    }

    @JsonIgnore
    public long getFileLength() {
        return fileLength;
    }

    @JsonIgnore
    public Long getModificationTime() {
        return modificationTime;
    }

    @JsonIgnore
    public Long getAccessTime() {
        return accessTime;
    }

    @JsonIgnore
    public String getFileExtension() {
        final String fileName = path.getName();

        // No dot, or a dot only at index 0 as in ".csv", gives null. "a.tar.gz" gives "gz", and
        // "a." gives an empty string.
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } else {
            return null;
        }
    }
}
