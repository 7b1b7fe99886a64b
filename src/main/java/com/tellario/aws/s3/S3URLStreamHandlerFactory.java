/*
 * Maps URL protocol names to stream handlers: "s3config" and "s3" each get their own Handler
 * class, and any other protocol returns null, which leaves it to the JVM's default handlers.
 */
package com.tellario.aws.s3;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import sun.net.www.protocol.s3config.Handler;

public class S3URLStreamHandlerFactory implements URLStreamHandlerFactory {

  @Override
  public URLStreamHandler createURLStreamHandler(String protocol) {
    if ("s3config".equals(protocol))
      return new Handler();
    else if ("s3".equals(protocol))
      return new sun.net.www.protocol.s3.Handler();
    else
      return null;
  }
}
