/*
 * Supplies the URLStreamHandler for s3 URLs, handing every URL it opens to a new S3URLConnection
 * built from that URL.
 */
package sun.net.www.protocol.s3;

import com.tellario.aws.s3.S3URLConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens s3:// URLs through S3URLConnection.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new S3URLConnection(url);
    }
}
