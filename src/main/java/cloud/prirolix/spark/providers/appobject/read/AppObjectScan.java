/*
 * Describes the app object read to Spark: it reports the given schema unchanged and turns into an
 * AppObjectBatch for batch execution. Only the batch path yields a result; both streaming
 * conversions throw NotImplementedException.
 */
package cloud.prirolix.spark.providers.appobject.read;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.spark.sql.connector.read.Batch;
import org.apache.spark.sql.connector.read.Scan;
import org.apache.spark.sql.connector.read.streaming.ContinuousStream;
import org.apache.spark.sql.connector.read.streaming.MicroBatchStream;
import org.apache.spark.sql.types.StructType;

public class AppObjectScan implements Scan {
    private final StructType schema;
    private final AppObjectDataSourceVO appObjectDataSourceVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectScan(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        this.schema = schema;
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public StructType readSchema() {
        // No column pruning is applied here, so Spark reads with exactly the schema passed in.
        return schema;
    }

    @Override
    public String description() {
        return "App Object Scan";
    }

    @Override
    public Batch toBatch() {
        // Creates a new batch on each call and passes the same three values through to partition
        // planning and reader creation.
        return new AppObjectBatch(schema, appObjectDataSourceVO, webBaseUrl);
    }

    @Override
    public MicroBatchStream toMicroBatchStream(String checkpointLocation) {
        throw new NotImplementedException("");
    }

    @Override
    public ContinuousStream toContinuousStream(String checkpointLocation) {
        throw new NotImplementedException("");
    }
}
