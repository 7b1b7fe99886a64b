/*
 * Describes a WebSocket read scan that offers no schema and no readers. Batch reads throw, and the
 * micro-batch and continuous conversions return null.
 */
package cloud.prirolix.spark.providers.ws;

import org.apache.spark.sql.connector.read.Batch;
import org.apache.spark.sql.connector.read.Scan;
import org.apache.spark.sql.connector.read.streaming.ContinuousStream;
import org.apache.spark.sql.connector.read.streaming.MicroBatchStream;
import org.apache.spark.sql.types.StructType;

public class WebSocketTableScan implements Scan {


    @Override
    public StructType readSchema() {
        return null;
    }

    @Override
    public String description() {
        return "Websocket table scan";
    }

    @Override
    public Batch toBatch() {
        // The message starts with the description, giving "Websocket table scan: Batch scan are
        // not supported".
        throw new UnsupportedOperationException(description() + ": Batch scan are not supported");
    }

    @Override
    public MicroBatchStream toMicroBatchStream(String checkpointLocation) {
        return null;
    }

    @Override
    public ContinuousStream toContinuousStream(String checkpointLocation) {
        return null;
    }
}
