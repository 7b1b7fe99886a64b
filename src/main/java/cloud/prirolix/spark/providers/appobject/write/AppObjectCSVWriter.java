/*
 * A Writer that streams text as UTF-8 to an HTTP POST endpoint for one write partition, whose URL
 * is looked up from the partition state id at construction. A request is opened at once.
 * httpStreamWriterFlushAndInitNewHttpConnection ends the current request and opens another, while
 * close ends the last one without reopening. Each finished request must answer 200 with a body
 * holding a record count, which adds into numberOfRecordsWritten; char counts roll from the
 * per-request total into the overall total.
 */
package cloud.prirolix.spark.providers.appobject.write;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.sparkwrite.AppObjectWritePartitionVO;
import com.tellario.spark.web.client.DataTypeResourceClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.io.IOUtils;

public class AppObjectCSVWriter extends Writer {
    private final WebBaseUrl webBaseUrl;
    private final URI appObjectWritePartUrl;
    private Writer httpOutputStreamWriter;
    private HttpURLConnection httpURLConnection;
    /**
     * Reset to 0 each time a request is finished; totalBytesOverall keeps the running sum across
     * requests.
     */
    private int totalBytesSent = 0;
    private int numberOfRecordsWritten = 0;
    private int totalBytesOverall = 0;
    /**
     * Set when each connection opens and again when each request is finished, so the printed time
     * covers only the latest request.
     */
    public Instant instantStart;
    public Instant instantEnd;

    public AppObjectCSVWriter(WebBaseUrl webBaseUrl, AppObjectWritePartitionVO appObjectWritePartitionVO) {
        this.webBaseUrl = webBaseUrl;

        try (DataTypeResourceClient dataTypeClient = new DataTypeResourceClient(this.webBaseUrl)) {
            this.appObjectWritePartUrl = dataTypeClient.getAppObjectWritePartUrl(appObjectWritePartitionVO.getAppObjectWritePartitionStateId());
        }
        // The first POST is opened here, so write() can be called right after construction.
        httpOutputStreamWriter = createNewHttpOutputStreamWriter();
    }


    private OutputStreamWriter createNewHttpOutputStreamWriter() {
        try {
            instantStart = Instant.now();
            URL url = appObjectWritePartUrl.toURL();
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");

            // Set stream content type.
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");

            // Setting of other request headers if present.
            webBaseUrl.getHeadersToSend().forEach((headerName, headerValue) -> {
                httpURLConnection.setRequestProperty(headerName, headerValue);
            });

            // Activate streaming mode to circumvent allocating the buffer for the entire
            // byte stream.
            httpURLConnection.setChunkedStreamingMode(0);
            // Required for getOutputStream to be allowed on this connection.
            httpURLConnection.setDoOutput(true);

            // Opens the connection; the body is streamed through the output stream below.
            httpURLConnection.connect();

            OutputStream outputStream = httpURLConnection.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"));
            return outputStreamWriter;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        // Adds len, which counts chars before they are encoded to UTF-8.
        totalBytesSent += len;
        httpOutputStreamWriter.write(cbuf, off, len);
    }

    public int getTotalBytesSent() {
        return totalBytesSent;
    }

    public void httpStreamWriterFlushAndInitNewHttpConnection() {
        httpStreamWriterFlushAndGetResponse();

        instantEnd = Instant.now();

        httpOutputStreamWriter = createNewHttpOutputStreamWriter();
    }

    private void httpStreamWriterFlushAndGetResponse() {
        // Moves the per-request count into the overall total before the response is checked, so
        // the count is kept even if the request then fails.
        totalBytesOverall += totalBytesSent;

        totalBytesSent = 0;

        try {
            httpOutputStreamWriter.flush();
            httpOutputStreamWriter.close();

            int responseCode = httpURLConnection.getResponseCode();
            // Any status other than 200 fails the partition, with the URL and status in the
            // message.
            if (responseCode != 200) {
                String message = String.format("%s URL returned a status code %s while writing a partition", httpURLConnection.getURL(), responseCode);
                throw new RuntimeException(message);
            }

            InputStream httpURLConnectionInputStream = httpURLConnection.getInputStream();

            // The response body holds the number of records written by this request.
            String numberOfRecordsWrittenString = IOUtils.toString(httpURLConnectionInputStream, "UTF-8");
            // The parsed long is narrowed to int by the compound assignment. For example,
            // responses of 100 and 50 leave 150.
            numberOfRecordsWritten += Long.parseLong(numberOfRecordsWrittenString);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void flush() throws IOException {
        // Flushes only the current request body; the request stays open until close or the
        // reconnect method ends it.
        httpOutputStreamWriter.flush();
    }

    @Override
    public void close() throws IOException {
        httpStreamWriterFlushAndGetResponse();

        instantEnd = Instant.now();
        System.out.println("Write time taken (final batch): " + Duration.between(instantStart, instantEnd).toMillis() + " ms");
    }

    public int getTotalBytesOverall() {
        return totalBytesOverall;
    }

    public int getNumberOfRecordsWritten() {
        return numberOfRecordsWritten;
    }
}
