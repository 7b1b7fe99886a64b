package com.tellario.aws.s3;

/**
 * The bucket and key that an s3 or s3config URL points to.
 */
public class S3Params {

    private final String bucket;
    private final String key;

    public S3Params(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }
}
