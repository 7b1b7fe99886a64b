package com.tellario.aws.s3;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class S3ParamsExtractor {

    /**
     * The bucket is the URL's host and the key its path without the leading "/", e.g.
     * s3://reports/2024/a.csv gives bucket "reports" and key "2024/a.csv". The host is read from
     * URL, not URI, because URI has no host for names such as "localdev-NOT_VALID_BUCKET".
     */
    public static S3Params extract(URL url) throws IOException {
        String bucket = url.getHost();
        if (StringUtils.isEmpty(bucket)) {
            throw new MalformedURLException(String.format("The URL %s names no bucket", url));
        }
        return new S3Params(bucket, StringUtils.removeStart(url.getPath(), "/"));
    }
}
