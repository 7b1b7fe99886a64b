/*
 * Plans a batch read as exactly one input partition and gives Spark a reader factory built from
 * the same schema, data source description and base URL. The object is Serializable, so these
 * three values travel with it.
 */
package cloud.prirolix.spark.providers.appobject.read;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import java.io.Serializable;

import org.apache.spark.sql.connector.read.Batch;
import org.apache.spark.sql.connector.read.InputPartition;
import org.apache.spark.sql.connector.read.PartitionReaderFactory;
import org.apache.spark.sql.types.StructType;

public class AppObjectBatch implements Batch, Serializable {
    private final StructType schema;
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectBatch(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public InputPartition[] planInputPartitions() {
        // A single anonymous partition means the whole read runs in one task. preferredLocations
        // falls back to Spark's default, which gives no locality preference.
        return new InputPartition[] {new InputPartition() {
            @Override
            public String[] preferredLocations() {
                return InputPartition.super.preferredLocations();
            }
        }};
    }

    @Override
    public PartitionReaderFactory createReaderFactory() {
        return new AppObjectPartitionReaderFactory(schema, appObjectDataSourceVO, webBaseUrl);
    }
}
