/*
 * Drives a batch write in three server-side steps around Spark's tasks. createBatchWriterFactory
 * starts a write and stores its state id in the shared AppObjectWriteVO. The tasks then write
 * through the returned factory, and commit validates and then commits that state. The per-task
 * commit messages are used only for totals written to the Spark log.
 */
package cloud.prirolix.spark.providers.appobject.write;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWriteVO;
import com.tellario.spark.web.client.AppObjectWriteResourceClient;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.connector.write.BatchWrite;
import org.apache.spark.sql.connector.write.DataWriterFactory;
import org.apache.spark.sql.connector.write.PhysicalWriteInfo;
import org.apache.spark.sql.connector.write.WriterCommitMessage;
import org.apache.spark.sql.types.StructType;

public class AppObjectBatchWrite implements BatchWrite {
    private final StructType schema;
    private final AppObjectWriteVO appObjectWriteVO;
    private final WebBaseUrl webBaseUrl;

    public AppObjectBatchWrite(StructType schema, AppObjectWriteVO appObjectWriteVO, WebBaseUrl webBaseUrl){
        this.schema = schema;
        this.appObjectWriteVO = appObjectWriteVO;
        this.webBaseUrl = webBaseUrl;
    }

    @Override
    public DataWriterFactory createBatchWriterFactory(PhysicalWriteInfo info) {
        // Set before the start call, so the start request carries the partition count.
        appObjectWriteVO.setNumPartitions(info.numPartitions());

        try(AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl) ) {
            long appObjectWriteStateId = appObjectWriteResourceClient.appObjectWriteStart(appObjectWriteVO);
            // The id must be set before the factory is built, because the factory takes this same
            // VO and commit later reads the id from it.
            appObjectWriteVO.setAppObjectWriteStateId(appObjectWriteStateId);
        }

        return new AppObjectDataWriterFactory(schema, appObjectWriteVO, webBaseUrl);
    }

    @Override
    public boolean useCommitCoordinator() {
        // Spark will not route task commits through its driver-side commit coordinator for this
        // write.
        return false;
    }

    @Override
    public void onDataWriterCommit(WriterCommitMessage message) {
        BatchWrite.super.onDataWriterCommit(message);
    }

    @Override
    public void commit(WriterCommitMessage[] messages) {
        long errorCount;
        try(AppObjectWriteResourceClient appObjectWriteResourceClient = new AppObjectWriteResourceClient(webBaseUrl)) {
            Instant validationStart = Instant.now();
            // Validation runs before commit on the same client, and its returned error count is
            // used only in the log below. Both steps are timed and printed in milliseconds.
            errorCount = appObjectWriteResourceClient.appObjectWriteValidate(appObjectWriteVO.getAppObjectWriteStateId(), appObjectWriteVO);
            Instant validationEnd = Instant.now();


            Instant commitStart = Instant.now();
            appObjectWriteResourceClient.appObjectWriteCommit(appObjectWriteVO.getAppObjectWriteStateId(), appObjectWriteVO);
            Instant commitEnd = Instant.now();

            System.out.println("Validation Time: " + Duration.between(validationStart,validationEnd).toMillis());
            System.out.println("Commit Time: " + Duration.between(commitStart, commitEnd).toMillis());
        }

        // Every message is cast to AppObjectWriterCommitMessage, so any other type throws
        // ClassCastException. summarizingInt sums into a long: messages reporting 10 and 5 records
        // give 15.
        long totalRecordsWritten = Arrays.stream(messages)
                .map(writerCommitMessage -> (AppObjectWriterCommitMessage) writerCommitMessage)
                .collect(Collectors.summarizingInt(AppObjectWriterCommitMessage::getNumberOfRecordsWritten))
                .getSum();

        long totalBytesSent = Arrays.stream(messages)
                .map(writerCommitMessage -> (AppObjectWriterCommitMessage) writerCommitMessage)
                .collect(Collectors.summarizingInt(AppObjectWriterCommitMessage::getTotalBytesOverall))
                .getSum();


        // SparkSession.active() needs an active or default session on the calling thread.
        SparkSession.active().log().info("Total Records Written: " + totalRecordsWritten);
        SparkSession.active().log().info("Total Error Records: " + errorCount);
        SparkSession.active().log().info("Total Bytes Sent: " + totalBytesSent);
    }

    @Override
    public void abort(WriterCommitMessage[] messages) {

    }
}
