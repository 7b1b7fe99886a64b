/*
 * Runs once per Spark task. It builds a partition descriptor from the shared write descriptor plus
 * the partition and task ids. It registers the partition start with the write resource service to
 * get a state id and stores that id on the descriptor. The descriptor then goes to a new
 * AppObjectDataWriter, which sends it back when it commits.
 */
package cloud.prirolix.spark.providers.appobject.write;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWriteVO;
import com.tellario.spark.web.client.AppObjectWriteResourceClient;

import org.apache.spark.sql.catalyst.InternalRow;
import org.apache.spark.sql.connector.write.DataWriter;
import org.apache.spark.sql.connector.write.DataWriterFactory;
import org.apache.spark.sql.types.StructType;

public class AppObjectDataWriterFactory implements DataWriterFactory {
    private final StructType schema;
    private final AppObjectWriteVO appObjectWriteVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectDataWriterFactory(StructType schema, AppObjectWriteVO appObjectWriteVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectWriteVO = appObjectWriteVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public DataWriter<InternalRow> createWriter(int partitionId, long taskId) {
        final AppObjectWritePartitionVO appObjectWritePartitionVO = new AppObjectWritePartitionVO(appObjectWriteVO, partitionId, taskId);
        // The start call finishes before any row is written. If it throws, no writer is created.
        // The client is closed before the writer is returned.
        try (AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl)) {
            final long appObjectWritePartitionStateId = appObjectWriteResourceClient.appObjectWritePartitionStart(appObjectWritePartitionVO);
            appObjectWritePartitionVO.setAppObjectWritePartitionStateId(appObjectWritePartitionStateId);
        }
        return new AppObjectDataWriter(schema, appObjectWritePartitionVO, webBaseUrl);
    }
}
