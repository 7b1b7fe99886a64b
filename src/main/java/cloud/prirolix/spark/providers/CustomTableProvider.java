package cloud.prirolix.spark.providers;

import java.util.Map;

import org.apache.spark.sql.util.CaseInsensitiveStringMap;

/**
 * The {@code CustomTableProvider} interface provides custom methods for a table provider.
 */
public interface CustomTableProvider {
    /**
     * Modifies the given options to generate a CaseInsensitiveStringMap.
     *
     * @param modifyOptions The options that needs to be modified to create the CaseInsensitiveStringMap.
     * @return The CaseInsensitiveStringMap created from the modifyOptions.
     */
    CaseInsensitiveStringMap modifyOptions(Map<String, String> modifyOptions);

    /**
     * Lists objects in the specified location using the given options.
     *
     * @param options The options that needs to be used for listing objects.
     * @return An object containing the list of objects from the specified location using the given options.
     */
    Object listObjects(Map<String, String> options);

}
