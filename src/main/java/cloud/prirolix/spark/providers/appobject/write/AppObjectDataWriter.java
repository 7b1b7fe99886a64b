/*
 * Writes the rows of one Spark partition as CSV. A UnivocityGenerator formats each row into an
 * AppObjectCSVWriter, which sends the bytes over HTTP and counts them. Spark calls write for each
 * row, then commit or abort, then close. Commit flushes and closes the generator, reports the
 * partition as committed to the write resource service, and returns the byte and record totals.
 * The generatorClosed flag is shared between commit and close.
 */
package cloud.prirolix.spark.providers.appobject.write;

import cloud.prirolix.spark.providers.appobject.CSVHelper;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.tellario.spark.web.client.AppObjectWriteResourceClient;

import java.io.IOException;
import java.time.Duration;

import org.apache.spark.sql.catalyst.InternalRow;
import org.apache.spark.sql.catalyst.csv.CSVOptions;
import org.apache.spark.sql.catalyst.csv.UnivocityGenerator;
import org.apache.spark.sql.connector.write.DataWriter;
import org.apache.spark.sql.connector.write.WriterCommitMessage;
import org.apache.spark.sql.types.StructType;

public class AppObjectDataWriter implements DataWriter<InternalRow> {
    private final StructType schema;
    private final AppObjectWritePartitionVO appObjectWritePartitionVO;
    private final WebBaseUrl webBaseUrl;
    private final UnivocityGenerator univocityGenerator;
    private final AppObjectCSVWriter appObjectCSVWriter;
    /**
     * Set by commit so that close does not close the generator a second time.
     */
    private boolean generatorClosed;

    public AppObjectDataWriter(StructType schema, AppObjectWritePartitionVO appObjectWritePartitionVO, WebBaseUrl webBaseUrl) {
        final CSVOptions csvOptions = CSVHelper.getCsvOptions();
        this.appObjectCSVWriter = new AppObjectCSVWriter(webBaseUrl, appObjectWritePartitionVO);
        this.univocityGenerator = new UnivocityGenerator(schema, appObjectCSVWriter, csvOptions);
        this.schema = schema;
        this.appObjectWritePartitionVO = appObjectWritePartitionVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public void write(InternalRow record) throws IOException {
        // Start a new HTTP connection once the current one has carried enough bytes
        if (appObjectCSVWriter.getTotalBytesSent() > (2.5 * 1000 * 1000)) {
            // The threshold is 2.5 * 1000 * 1000 = 2,500,000 bytes, compared as a double. The
            // check runs before the row is written, so the row that crosses the limit goes on the
            // new connection.
            appObjectCSVWriter.httpStreamWriterFlushAndInitNewHttpConnection();
            // The duration is taken from the CSV writer's instantStart and instantEnd fields after
            // the flush has finished.
            System.out.println("Write time taken: " + Duration.between(appObjectCSVWriter.instantStart, appObjectCSVWriter.instantEnd).toMillis() + " ms");
        }
        univocityGenerator.write(record);
    }

    @Override
    public WriterCommitMessage commit() throws IOException {
        // Flush before close so the last buffered rows reach the CSV writer before its totals are
        // read.
        univocityGenerator.flush();
        generatorClosed = true;
        univocityGenerator.close();

        // Totals are read only after the generator is closed, so they include every row of the
        // partition.
        final int totalBytesOverall = appObjectCSVWriter.getTotalBytesOverall();
        final int numberOfRecordsWritten = appObjectCSVWriter.getNumberOfRecordsWritten();

        // The partition is reported as committed only after all of its data has been flushed. The
        // client is closed by try-with-resources, even when the call throws.
        try (AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl)) {
            appObjectWriteResourceClient.appObjectWritePartitionCommit(appObjectWritePartitionVO);
        }
        return new AppObjectWriterCommitMessage(totalBytesOverall, numberOfRecordsWritten);
    }

    @Override
    public void abort() throws IOException {
    }

    /**
     * Spark calls this after commit or abort. The flag means the generator is closed only once,
     * whichever path ran first.
     */
    @Override
    public void close() throws IOException {
        if (!generatorClosed) {
            generatorClosed = true;
            univocityGenerator.close();
        }
    }
}
