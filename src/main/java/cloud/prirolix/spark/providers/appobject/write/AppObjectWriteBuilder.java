/*
 * Combines the data source description and the Spark query id into one AppObjectWriteVO when the
 * builder is constructed. Each BatchWrite returned by buildForBatch gets that descriptor together
 * with the schema and base URL.
 */
package cloud.prirolix.spark.providers.appobject.write;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWriteVO;

import org.apache.spark.sql.connector.write.BatchWrite;
import org.apache.spark.sql.connector.write.WriteBuilder;
import org.apache.spark.sql.types.StructType;

public class AppObjectWriteBuilder implements WriteBuilder {
    private final StructType schema;
    private final AppObjectWriteVO appObjectWriteVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectWriteBuilder(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl, String queryId) {
        this.schema = schema;
        // Created once per builder, so every partition descriptor made later for this query comes
        // from the same write descriptor.
        this.appObjectWriteVO = new AppObjectWriteVO(appObjectDataSourceVO, queryId);
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public BatchWrite buildForBatch() {
        return new AppObjectBatchWrite(schema, appObjectWriteVO, webBaseUrl);
    }
}
