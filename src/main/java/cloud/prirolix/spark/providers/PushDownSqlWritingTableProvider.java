package cloud.prirolix.spark.providers;

import com.tellario.core.model.DBEngineType;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Interface that defines methods for providing push down writing capability for a table.
 */
public interface PushDownSqlWritingTableProvider {

    /**
     * Returns whether the table provider can push down writing operations
     * to the underlying DB engine.
     *
     * @param dbEngineType The type of DB engine.
     * @return true if the table provider can push down writing operations, false otherwise.
     */
    boolean canPushDownWrite(DBEngineType dbEngineType);

    /**
     * Executes push down writing operations on the underlying DB engine.
     *
     * @param dbEngineType The type of DB engine.
     * @param options      The options for writing.
     * @param sqlQuery     The SQL query to execute.
     * @param outputWriter The output writer.
     * @param templateParameters  The template parameters.
     * @param onSuccess   The consumer to execute on success.
     * @param onFailure   The consumer to execute on failure.
     */
    void executePushDown(DBEngineType dbEngineType, Map<String, String> options, String sqlQuery, String outputWriter, Map<String, Object> templateParameters, Consumer<String> onSuccess, BiConsumer<String, Throwable> onFailure);
}
