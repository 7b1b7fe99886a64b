/*
 * Builds partition readers on executors from the schema, data source description and base URL it
 * carries. PartitionReaderFactory is Serializable, so these fields are shipped with it.
 */
package cloud.prirolix.spark.providers.appobject.read;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import org.apache.spark.sql.catalyst.InternalRow;
import org.apache.spark.sql.connector.read.InputPartition;
import org.apache.spark.sql.connector.read.PartitionReader;
import org.apache.spark.sql.connector.read.PartitionReaderFactory;
import org.apache.spark.sql.types.StructType;

public class AppObjectPartitionReaderFactory implements PartitionReaderFactory {
    private final StructType schema;
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectPartitionReaderFactory(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public PartitionReader<InternalRow> createReader(InputPartition partition) {
        // Each call creates a new reader, which opens its own websocket connection and sends its
        // own read request.
        return new AppObjectPartitionReader(schema, appObjectDataSourceVO, webBaseUrl);
    }
}
