/*
 * Serves as Spark's entry point for the WebSocket source but builds nothing: schema inference and
 * getTable return null, and partitioning inference returns an empty array. It holds no state
 * between calls.
 */
package cloud.prirolix.spark.providers.ws;

import java.util.Map;

import org.apache.spark.sql.connector.catalog.Table;
import org.apache.spark.sql.connector.catalog.TableProvider;
import org.apache.spark.sql.connector.expressions.Transform;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.sql.util.CaseInsensitiveStringMap;

public class WebSocketTableProvider implements TableProvider {

    @Override
    public StructType inferSchema(CaseInsensitiveStringMap options) {
        return null;
    }

    @Override
    public Transform[] inferPartitioning(CaseInsensitiveStringMap options) {
        // An empty transform array describes a table with no partitioning.
        return new Transform[0];
    }

    @Override
    public Table getTable(StructType schema, Transform[] partitioning, Map<String, String> properties) {

        return null;
    }

    @Override
    public boolean supportsExternalMetadata() {
        // Returning false tells Spark not to take a user-supplied schema, so it relies on
        // inferSchema and inferPartitioning.
        return false;
    }
}
