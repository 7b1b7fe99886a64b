/*
 * Reads rows for one Spark partition over a websocket. The constructor opens the connection with a
 * listener that feeds a queue, then sends one read request. next() takes newline-separated chunks
 * off that queue, skips empty lines and stops at a line starting with a NUL character. get()
 * parses the current line as CSV against the schema, so it is valid only after next() returned
 * true.
 */
package cloud.prirolix.spark.providers.appobject.read;

import cloud.prirolix.spark.providers.appobject.CSVHelper;
import cloud.prirolix.spark.providers.appobject.ws.AppObjectRecordListener;

import com.tellario.core.model.ValidationException;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectDataSourceVO;
import com.tellario.spark.model.exec.ws.messaging.AppObjectReadMessage;
import com.tellario.spark.model.exec.ws.messaging.AppObjectReadVO;
import com.tellario.websocket.WebSocketClientConnection;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.spark.sql.catalyst.InternalRow;
import org.apache.spark.sql.catalyst.csv.CSVOptions;
import org.apache.spark.sql.catalyst.csv.UnivocityParser;
import org.apache.spark.sql.connector.read.PartitionReader;
import org.apache.spark.sql.types.StructType;

import scala.Option;

public class AppObjectPartitionReader implements PartitionReader<InternalRow> {
    final WebSocketClientConnection webSocketClientConnection;
    /**
     * Handed to the AppObjectRecordListener in the constructor and polled by readNextChunk, which
     * treats each element as one chunk of newline-separated rows.
     */
    private final LinkedBlockingQueue<String> webSocketMessages = new LinkedBlockingQueue<>();

    // Current chunk vars //
    private String[] currentRowDataChunk;
    private int currentChunkNumRecords = 0;
    private int currentChunkIndex = 0;

    // Read-at-a-time vars //
    private String currentRowData;
    private final UnivocityParser univocityParser;
    /**
     * Tri-state: null before the first next(), true while rows remain, and false once the end
     * marker has been seen, after which next() short-circuits.
     */
    private Boolean isNextAvailable = null;

    // Trackers //
    private int totalRecords = 0;

    public AppObjectPartitionReader(StructType schema, AppObjectDataSourceVO appObjectDataSourceVO, WebBaseUrl webBaseUrl) {
        // appInstanceId is mandatory and must parse as a long; a non-numeric value throws
        // NumberFormatException before any connection is opened.
        if (webBaseUrl.getHeaders() != null && webBaseUrl.getHeaders().containsKey("appInstanceId")) {
            String appInstanceIdString = webBaseUrl.getHeaders().get("appInstanceId");
            long appInstanceId = Long.parseLong(appInstanceIdString);
            AppObjectReadVO appObjectReadVO = new AppObjectReadVO(appObjectDataSourceVO, appInstanceId);
            Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed webSocketMessageHeaderFixed = new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/read-app-object-part", "/remote-agent", "/app-api");
            this.webSocketClientConnection = new WebSocketClientConnection(webBaseUrl, webSocketMessageHeaderFixed);
            try {
                this.webSocketClientConnection.open(new AppObjectRecordListener(webSocketMessages));
                // Each optional header is copied into the request's query parameters only when
                // present; an absent key adds nothing.
                if (webBaseUrl.getHeaders().containsKey("biTemporalProps")) {
                    appObjectReadVO.getQueryParams().put("biTemporalProps", webBaseUrl.getHeaders().get("biTemporalProps"));
                }
                if (webBaseUrl.getHeaders().containsKey("timeLabel")) {
                    appObjectReadVO.getQueryParams().put("timeLabel", webBaseUrl.getHeaders().get("timeLabel"));
                }
                if (webBaseUrl.getHeaders().containsKey("currentJobId")) {
                    appObjectReadVO.getQueryParams().put("currentJobId", webBaseUrl.getHeaders().get("currentJobId"));
                }
                AppObjectReadMessage message = new AppObjectReadMessage();
                message.setWebSocketMessageHeader(new Models.WebSocketMessageHeader("", webBaseUrl.getJWTToken(), WebBaseUrl.DATA_TYPE_BASE_PATH, webBaseUrl.getSessionString(), "", webSocketMessageHeaderFixed));
                message.setWebSocketMessageBody(appObjectReadVO);
                this.webSocketClientConnection.send(message);
                CSVOptions csvOptions = CSVHelper.getCsvOptions();
                this.univocityParser = new UnivocityParser(schema, csvOptions);
            } catch (RuntimeException e) {
                try {
                    close();
                } catch (IOException | RuntimeException closeException) {
                    e.addSuppressed(closeException);
                }
                throw e;
            }
        } else {
            throw new ValidationException("The header for appInstanceId is missing in the WebBaseUrl");
        }
    }

    /**
     * Reads the next row only if the current record is fully read.
     */
    @Override
    public boolean next() throws IOException {
        // If isNextAvailable is already false, the end marker has been read. Return this value.
        if (isNextAvailable != null && !isNextAvailable) {
            return false;
        }

        // Read next chunk
        while (currentChunkIndex >= currentChunkNumRecords || currentRowDataChunk[currentChunkIndex].isEmpty()) {
            if (currentChunkIndex < currentChunkNumRecords) {
                // Empty rows carry no data and are skipped.
                currentChunkIndex++;
                continue;
            }
            readNextChunk();
        }

        // Read current row
        currentRowData = currentRowDataChunk[currentChunkIndex];

        // Check if it last row
        if (currentRowData.charAt(0) == '\0') {
            isNextAvailable = false;
            return isNextAvailable;
        }

        currentChunkIndex++;
        isNextAvailable = true;
        return isNextAvailable;
    }

    private void readNextChunk() {
        // Reads next row chunk.
        String chunkData;
        try {
            // Waits up to 100 seconds; a null result means the timeout passed without data.
            chunkData = webSocketMessages.poll(100, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // If the websocket didn't receive the message, throw an exception
        if (chunkData == null){
            throw new RuntimeException("The websocket didn't receive the message");
        }

        // String.split drops trailing empty strings, so "a\nb\n" gives two rows. An empty chunk
        // gives one empty row, which next() skips.
        currentRowDataChunk = chunkData.split("\n");
        currentChunkNumRecords = currentRowDataChunk.length;
        currentChunkIndex = 0;

        // Update trackers
        totalRecords+= currentChunkNumRecords;
        String connectUrl = webSocketClientConnection.getConnectUrl();
        System.out.println("Total records read so far:" + totalRecords + " on domain:" + connectUrl.substring(0, Math.min(100, connectUrl.length())) + "...");
    }

    @Override
    public InternalRow get() {
        // Parses only the row that next() selected. If the parser yields an empty Option,
        // Option.get throws.
        Option<InternalRow> rowOption = univocityParser.parse().apply(currentRowData);
        return rowOption.get();
    }

    @Override
    public void close() throws IOException {
        // Closes the connection first, then shuts down and closes its underlying websocket. The
        // constructor also calls this method when setup fails.
        this.webSocketClientConnection.close();
        this.webSocketClientConnection.getWebSocket().shutDown();
        this.webSocketClientConnection.getWebSocket().close();
    }
}
