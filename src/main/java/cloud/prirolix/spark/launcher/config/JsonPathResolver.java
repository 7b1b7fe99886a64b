/*
 * Resolves placeholders in one string. Default methods apply the same resolution to each element
 * of an iterable or to each entry of a map.
 */
package cloud.prirolix.spark.launcher.config;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public interface JsonPathResolver {
    String resolveJsonPaths(String candidateStringWithEmbeddedJsonPaths);

    default List<String> resolveJsonPaths(Iterable<String> candidateStringWithEmbeddedJsonPaths) {
        // The sequential stream keeps input order, and the result is an unmodifiable list.
        return StreamSupport.stream(candidateStringWithEmbeddedJsonPaths.spliterator(), false)
                .map(this::resolveJsonPaths).collect(Collectors.toUnmodifiableList());
    }

    default Map<String, String> resolveJsonPaths(Map<String, String> candidateStringWithEmbeddedJsonPaths) {
        // Both keys and values are resolved. If two keys resolve to the same text,
        // Collectors.toMap throws IllegalStateException.
        return candidateStringWithEmbeddedJsonPaths.
                entrySet().stream().collect(Collectors.toMap(stringStringEntry ->
                        resolveJsonPaths(stringStringEntry.getKey()), stringStringEntry ->
                        resolveJsonPaths(stringStringEntry.getValue())));
    }
}
