/*
 * Immutable per-partition totals that AppObjectDataWriter.commit returns to Spark once the CSV
 * generator has been closed.
 */
package cloud.prirolix.spark.providers.appobject.write;

import org.apache.spark.sql.connector.write.WriterCommitMessage;

public class AppObjectWriterCommitMessage implements WriterCommitMessage {
    /**
     * Held as int, so each total is limited to the int range.
     */
    private final int totalBytesOverall;
    private final int numberOfRecordsWritten;

    public AppObjectWriterCommitMessage(int totalBytesOverall, int numberOfRecordsWritten) {
        this.totalBytesOverall = totalBytesOverall;
        this.numberOfRecordsWritten = numberOfRecordsWritten;
    }

    public int getTotalBytesOverall() {
        return totalBytesOverall;
    }

    public int getNumberOfRecordsWritten() {
        return numberOfRecordsWritten;
    }
}
