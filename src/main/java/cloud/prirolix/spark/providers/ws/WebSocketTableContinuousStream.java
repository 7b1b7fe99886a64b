/*
 * Implements Spark's continuous-streaming read interface for the WebSocket source. Partition
 * planning yields an empty array, the reader factory and every offset method return null, and
 * commit and stop do nothing. The class has no fields, so no state is shared between calls and
 * their order does not matter.
 */
package cloud.prirolix.spark.providers.ws;

import org.apache.spark.sql.connector.read.InputPartition;
import org.apache.spark.sql.connector.read.streaming.ContinuousPartitionReaderFactory;
import org.apache.spark.sql.connector.read.streaming.ContinuousStream;
import org.apache.spark.sql.connector.read.streaming.Offset;
import org.apache.spark.sql.connector.read.streaming.PartitionOffset;

public class WebSocketTableContinuousStream implements ContinuousStream {


    @Override
    public InputPartition[] planInputPartitions(Offset start) {
        // An empty array gives Spark no partitions to read, whatever start offset it passes.
        return new InputPartition[0];
    }

    @Override
    public ContinuousPartitionReaderFactory createContinuousReaderFactory() {
        return null;
    }

    @Override
    public Offset mergeOffsets(PartitionOffset[] offsets) {
        return null;
    }

    @Override
    public Offset initialOffset() {
        return null;
    }

    @Override
    public Offset deserializeOffset(String json) {
        return null;
    }

    @Override
    public void commit(Offset end) {

    }

    /**
     * With no fields there is nothing to close or release here.
     */
    @Override
    public void stop() {

    }
}
