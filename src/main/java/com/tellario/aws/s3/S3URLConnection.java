/*
 * Adapts an s3 URL to java.net.URLConnection. The bucket and key are parsed once at construction.
 * Reads and timestamps are then delegated to S3FileHelper, so buckets with the local development
 * prefix are served from disk. A missing object or a forbidden read yields an empty stream rather
 * than an error, and any other S3 failure is rethrown unchecked.
 */
package com.tellario.aws.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.util.StringInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class S3URLConnection extends URLConnection {

  public static final String PROP_S3_HANDLER_USER_AGENT = "s3.handler.userAgent";
  /**
   * The system property used to configure the protocol to use (http or https)
   */
  public static final String PROP_S3_HANDLER_PROTOCOL = "s3.handler.protocol";
  /**
   * The system property used to configure the S3 signers
   */
  public static final String PROP_S3_HANDLER_SIGNER_OVERRIDE = "s3.handler.signerOverride";

  static Logger log = LogManager.getLogger(S3URLConnection.class);
  /**
   * Bucket and key parsed once from the URL; every later call uses them.
   */
  final S3Params s3Params;

  /**
   * A URL that cannot be parsed into bucket and key makes construction fail with an unchecked
   * exception wrapping the IOException.
   */
  public S3URLConnection(URL url) {
    super(url);
    try {
      this.s3Params = S3ParamsExtractor.extract(url);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * There is nothing to open in advance, because each getInputStream or getLastModified call goes
   * straight to S3FileHelper.
   */
  @Override
  public void connect() throws IOException {
    // NOOP
  }

  @Override
  public InputStream getInputStream() throws IOException {
    try {
      // Checking existence first turns a missing object into an empty stream and an info log
      // instead of an S3 error, at the cost of one extra request per S3 read.
      if (!S3FileHelper.doesObjectExist(s3Params.getBucket(), s3Params.getKey())) {
        warnAboutPathNotExisting(s3Params);
        return new StringInputStream("");
      } else {
        return S3FileHelper.getStreamForPath(s3Params.getBucket(), s3Params.getKey());
      }
    } catch (AmazonS3Exception exception) {
      // A 403 from either the existence check or the read is handled like a missing object and
      // yields an empty stream; any other S3 error is rethrown wrapped.
      if (exception.getStatusCode() == 403) {
        log.warn(String.format("Access to the path %s was forbidden", url));
        return new StringInputStream("");
      }
      throw new RuntimeException(exception);
    }
  }

  /**
   * Logs the URL for S3 buckets, or the resolved absolute file path for local ones, so the message
   * shows where the lookup actually went.
   */
  private void warnAboutPathNotExisting(S3Params s3Params) {
    String pathBeingTried;
    if (!S3FileHelper.isLocalBucket(s3Params.getBucket())) {
      pathBeingTried = url.toString();
    } else {
      File file = S3FileHelper.getLocalFile(s3Params.getBucket(), s3Params.getKey());
      pathBeingTried = file.getAbsolutePath();
    }
    log.info(String.format("%s doesn't exist. An empty string being returned", pathBeingTried));
  }

  @Override
  public long getLastModified() {
    return S3FileHelper.getLastModifiedDate(s3Params.getBucket(), s3Params.getKey());
  }

  /**
   * Reads the handler system properties. The protocol defaults to https, and any other value
   * selects HTTP; the user agent and signer override are set only when their properties exist.
   */
  private ClientConfiguration buildClientConfig() {
    String userAgent = System.getProperty(PROP_S3_HANDLER_USER_AGENT, null);
    String protocol = System.getProperty(PROP_S3_HANDLER_PROTOCOL, "https").toLowerCase();
    String signerOverride = System.getProperty(PROP_S3_HANDLER_SIGNER_OVERRIDE, null);

    ClientConfiguration clientConfig = new ClientConfiguration()
        .withProtocol("https".equals(protocol) ? Protocol.HTTPS : Protocol.HTTP);
    if (userAgent != null) {
      clientConfig.setUserAgent(userAgent);
    }
    if (signerOverride != null) {
      clientConfig.setSignerOverride(signerOverride);
    }

    return clientConfig;
  }
}
