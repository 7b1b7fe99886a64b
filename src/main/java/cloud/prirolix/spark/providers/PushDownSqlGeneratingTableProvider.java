package cloud.prirolix.spark.providers;

import com.tellario.core.model.DBEngineType;

import java.util.HashMap;
import java.util.Map;

/**
 * The PushDownSqlGeneratingTableProvider interface provides methods to generate SQL table expressions
 * that can be executed on DB engine.
 */
public interface PushDownSqlGeneratingTableProvider {
    /**
     * Generates SQL table expressions for the given options.
     *
     * @param tableOptions the options specifying the table to generate the SQL expressions for
     * @return the SQL table expressions generated for the given options
     */
    String getSqlTableExpressions(Map<String, String> tableOptions);

    /**
     * Checks if the given DBEngineType can push down the SQL table expressions generated for the given options.
     *
     * @param dbEngineType the DBEngineType to check for push down compatibility
     * @return true if the given DBEngineType can push down the SQL table expressions generated for the given options, false otherwise
     */
    default boolean canPushDown(DBEngineType dbEngineType) {
        // Push down is off unless an implementation overrides this, whatever the engine.
        return false;
    }

    /**
     * Generates the parameters to push down the SQL table expressions generated for the given options
     * to the given DBEngineType.
     *
     * @param dbEngineType the DBEngineType to generate the push down parameters for
     * @return the parameters to push down the SQL table expressions generated for the given options
     *         to the given DBEngineType
     */
    default Map<String, Object> getPushDownParams(DBEngineType dbEngineType) {
        // A new mutable empty map on each call, so callers may add to it without affecting other
        // calls.
        return new HashMap<>();
    }


}
