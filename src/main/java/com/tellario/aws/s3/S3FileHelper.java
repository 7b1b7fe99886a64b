/*
 * Gives one static API for reading, writing, checking, listing, signing, uploading and moving
 * objects, and sends each call one of two ways by bucket name. Buckets starting with the local
 * development prefix map to folders under the filesystem root of the working directory. All other
 * buckets go to S3 through one shared client, which is built on first use. In the local branches,
 * getStreamForPath, doesObjectExist, putContentForPath and doesBucketExist log failures and fall
 * back to an empty stream, false or no write, while upload and moveFile rethrow them. No call
 * order is required.
 */
package com.tellario.aws.s3;

import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.util.StringInputStream;
import com.tellario.aws.auth.CustomDefaultAWSCredentialsProviderChain;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class S3FileHelper {

  /**
   * Bucket names starting with this prefix are treated as local folders, not S3 buckets; the match
   * is case-sensitive, so "LocalDev-x" goes to S3.
   */
  public static final String LOCAL_DEV_PREFIX = "localdev-";

  private static final Logger logger = LogManager.getLogger(S3FileHelper.class);

  /**
   * Shared by every S3 branch; set on first use by getAmazonS3Client and reused afterwards.
   */
  private static AmazonS3 s3client;

  /**
   * For S3 buckets returns the object's content stream, which the caller must close. For local
   * buckets returns a stream over <drive>/<bucket>/<path>. A missing or unreadable local file is
   * logged and yields an empty stream, so callers cannot tell it from an empty file.
   */
  public static InputStream getStreamForPath(String bucketName, String path) {
    if (!isLocalBucket(bucketName)) {
      logger.debug(String.format("Access from S3 [bucket] %s [path] %s ", bucketName, path));
      AmazonS3 s3Client = getAmazonS3Client();
      S3Object object = s3Client.getObject(new GetObjectRequest(bucketName, path));
      return object.getObjectContent();
    } else {
      try {
        File file = getLocalFile(bucketName, path);
        return FileUtils.openInputStream(file);
      } catch (Exception exception) {
        // log the exception
        logger.info(String.format(
            "Error reading 'path' %s during local development from 'bucket' %s",
            path,
            bucketName),
            exception
        );
        // StringInputStream declares a checked UnsupportedEncodingException, which is rethrown
        // unchecked.
        try {
          return new StringInputStream("");
        } catch (UnsupportedEncodingException encodingException) {
          throw new RuntimeException(encodingException);
        }
      }
    }
  }

  /**
   * A null bucket name throws NullPointerException here, before any branch is taken.
   */
  public static boolean isLocalBucket(String bucketName) {
    return bucketName.startsWith(LOCAL_DEV_PREFIX );
  }

  /**
   * Resolves a bucket-relative path under the filesystem root of the working directory; for
   * example, with the process running in /home/u/app, bucket "localdev-data" and path "in/a.csv"
   * give /localdev-data/in/a.csv.
   */
  public static File getLocalFile(String bucketName, String path) {
    String drive = getLocalDrive();
    return FileUtils.getFile(drive, bucketName, path);
  }

  /**
   * Keeps only the root prefix of user.dir, such as "C:\" on Windows or "/" on Unix, so the rest
   * of the working directory plays no part.
   */
  public static String getLocalDrive() {
    String currentWorkingDirectory = System.getProperty("user.dir");
    return FilenameUtils.getPrefix(currentWorkingDirectory);
  }

  /**
   * Bucket-level variant used by doesBucketExist: the folder <drive>/<bucket> itself.
   */
  private static File getLocalFile(String bucketName) {
    String drive = getLocalDrive();
    return FileUtils.getFile(drive, bucketName);
  }

  /**
   * Builds the client once with the custom credentials chain and returns the cached instance on
   * later calls.
   */
  protected static AmazonS3 getAmazonS3Client() {
    if (null != s3client) return s3client;
    return s3client =
        AmazonS3ClientBuilder.standard().withCredentials(
            new CustomDefaultAWSCredentialsProviderChain()
        ).build();
  }

  /**
   * For S3 asks the service; for local buckets checks whether the file exists, treating any
   * exception while resolving it as absent.
   */
  public static Boolean doesObjectExist(String bucketName, String path) {
    if (!isLocalBucket(bucketName)) {
      return getAmazonS3Client().doesObjectExist(bucketName, path);
    } else {
      try {
        File localFile = getLocalFile(bucketName, path);
        return localFile.exists();
      } catch (Exception exception) {
        // log the exception.
        logger.info(String.format(
            "Error checking 'path' %s from 'bucket' %s during local development",
            path,
            bucketName),
            exception
        );
        return false;
      }
    }
  }

  /**
   * Only S3 buckets get a URL; for a local bucket the initial empty value is returned unchanged.
   */
  public static String getSignedUrl(String bucketName, String path) {
    String urlPath = "";

    if (!isLocalBucket(bucketName)) {
      AmazonS3 s3Client = getAmazonS3Client();

      java.util.Date expiration = new java.util.Date();
      long expTimeMillis = Instant.now().toEpochMilli();
      // Expiry is now plus 1000 * 60 * 10 = 600,000 ms, so the GET link is valid for ten minutes.
      expTimeMillis += 1000 * 60 * 10;
      expiration.setTime(expTimeMillis);

      System.out.println("Generating pre-signed URL.");
      GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(bucketName, path)
          .withMethod(HttpMethod.GET)
          .withExpiration(expiration);
      URL url = s3Client.generatePresignedUrl(generatePresignedUrlRequest);

      urlPath = url.toString();
    }
    return urlPath;
  }

  /**
   * Writes the string as the whole object. Local write failures are logged and swallowed, so the
   * caller gets no signal that nothing was stored.
   */
  public static void putContentForPath(String bucketName, String path, String content) {
    if (!isLocalBucket(bucketName)) {
      AmazonS3 s3Client = getAmazonS3Client();

      s3Client.putObject(bucketName, path, content);
    } else {
      try {
        File localFile = getLocalFile(bucketName, path);
        FileUtils.write(localFile, content);
      } catch (Exception exception) {
        // log the exception.
        logger.info(String.format(
            "Error writing 'path' %s to 'bucket' %s during local development",
            path,
            bucketName),
            exception
        );
      }
    }
  }

  /**
   * Returns epoch milliseconds. On S3 a missing object makes the metadata call throw, while
   * locally File.lastModified returns 0 for a missing file.
   */
  public static long getLastModifiedDate(String bucketName, String path) {
    if (!isLocalBucket(bucketName)) {
      AmazonS3 s3Client = getAmazonS3Client();
      Date lastModified = s3Client.getObjectMetadata(bucketName, path).getLastModified();
      return lastModified.getTime();
    } else {
      File localFile = getLocalFile(bucketName, path);
      return localFile.lastModified();
    }
  }

  public static List<String> listFileNamesAtURL(String strUrl) throws IOException {
    URL url = new URL(strUrl);
    String protocol = url.getProtocol();
    ArrayList<String> listFileNames = new ArrayList<>();

    if (protocol.equalsIgnoreCase("s3")) {
      S3Params s3Params = S3ParamsExtractor.extract(url);
      // listObjects returns a single page, so further pages are fetched while the listing is truncated.
      ObjectListing listings = getAmazonS3Client()
          .listObjects(s3Params.getBucket(), s3Params.getKey());
      // Copied into a new list because the summaries of later pages are appended to it.
      List<S3ObjectSummary> listS3ObjectSummaries = new ArrayList<>(listings.getObjectSummaries());
      while (listings.isTruncated()) {
        listings = getAmazonS3Client().listNextBatchOfObjects(listings);
        listS3ObjectSummaries.addAll(listings.getObjectSummaries());
      }
      for (ListIterator<S3ObjectSummary> listS3ObjectIterator =
          listS3ObjectSummaries.listIterator(); listS3ObjectIterator.hasNext(); ) {
        // Sample : key : folder/subfolder/report.csv
        // Need to output : report.csv
        String key = listS3ObjectIterator.next().getKey();
        File file = new File(key);
        String fileName = file.getName();
        listFileNames.add(fileName);
      }
    } else if (protocol.equalsIgnoreCase("file")) {
      String path = url.getPath();
      // A URL such as file:/C:/data yields the path "/C:/data"; the leading slash is dropped so
      // that Windows drive paths resolve.
      if (path.matches("/[A-Za-z]:.*")) {
        path = path.substring(1);
      }
      File folder = FileUtils.getFile(path);
      // listFiles returns null when the path is not a readable directory; an empty list is returned
      // then.
      File[] listOfFiles = folder.listFiles();
      if (listOfFiles == null) {
        return listFileNames;
      }
      for (File file : listOfFiles) {
        // Subdirectories are skipped; only regular files are listed.
        if (file.isFile()) {
          listFileNames.add(file.getName());
        }
      }
    } else {
      // Any protocol other than s3 or file, compared case-insensitively, is rejected.
      throw new RuntimeException(String.format("Unknown Protocol : %s", protocol));
    }

    return listFileNames;
  }

  /**
   * For a local bucket, existence means the folder <drive>/<bucket> exists; for S3 the service's
   * bucket check is used.
   */
  public static boolean doesBucketExist(String bucketName) {
    if (!isLocalBucket(bucketName)) {
      return getAmazonS3Client().doesBucketExistV2(bucketName);
    } else {
      try {
        File localFile = getLocalFile(bucketName);
        return localFile.exists();
      } catch (Exception exception) {
        logger.info(
            String.format(
                "Error checking local existence of 'bucket' %s during local development",
                bucketName
            ),
            exception
        );
        return false;
      }
    }
  }

  /**
   * Uploads a file or a directory to destination and reports whether it finished. The recursive
   * flag only affects S3 directory uploads, because the local branch always copies whole
   * directories. Local failures are rethrown rather than returned as false.
   */
  public static boolean upload(String bucketName, String destination, boolean recursive, File sourceFile) {
    if (!isLocalBucket(bucketName)) {
      logger.info(String.format("Copying %s to s3://%s/%s", sourceFile, bucketName, destination));

      // A new TransferManager is built on each call, wrapping the shared client.
      TransferManager mgr = TransferManagerBuilder.standard().withS3Client(getAmazonS3Client()).build();
      Transfer transfer;
      try {
        // Both the single-file and the directory paths give the bucket owner full control of the
        // new objects.
        if (sourceFile.isFile())
          transfer = mgr.upload(new PutObjectRequest(bucketName, destination, sourceFile).withCannedAcl(CannedAccessControlList.BucketOwnerFullControl));
        else if (sourceFile.isDirectory()) {
          transfer = mgr.uploadDirectory(bucketName, destination, sourceFile, recursive, (file, objectMetadata) -> objectMetadata.setHeader("x-amz-acl", CannedAccessControlList.BucketOwnerFullControl));
        } else throw new RuntimeException("File is neither a regular file nor a directory " + sourceFile);
      } catch (Exception e) {
        // This catch also receives the neither-file-nor-directory exception above, for example for
        // a missing source, so the manager is shut down before the error is rethrown.
        logger.error(String.format("Error while copying %s to %s in bucket %s", sourceFile, destination, bucketName), e);
        System.out.println(e.getStackTrace());
        // Passing false stops the manager's threads but leaves the shared S3 client open for later
        // calls.
        mgr.shutdownNow(false);
        throw new RuntimeException(String.format("Error while copying %s to %s in bucket %s", sourceFile, destination, bucketName));
      }

      try {
        logger.debug("Transferring " + transfer.getProgress().getTotalBytesToTransfer() + " bytes...");
        // Blocks until the transfer ends. Interruption returns false, and the finally shuts the
        // manager down on every exit from this block.
        transfer.waitForCompletion();
        logger.info("Transferred " + transfer.getProgress().getBytesTransferred() + " bytes.");
      } catch (InterruptedException e) {
        logger.error(String.format("Error while copying %s to %s in bucket %s", sourceFile, destination, bucketName), e);
        System.out.println(e.getStackTrace());
        return false;
      } finally {
        mgr.shutdownNow(false);
      }

      // Returns true only when the final transfer state is Completed.
      if (transfer.getState() == Transfer.TransferState.Completed) return true;
      else return false;
    } else {
      try {
        File localFile = getLocalFile(bucketName, destination);
        File srcFile = FileUtils.getFile(sourceFile);
        // A directory source is copied as a whole tree into the destination folder; a file is
        // copied to the exact destination path.
        if (srcFile.isDirectory()) {
          FileUtils.copyDirectory(srcFile, localFile);
        } else {
          FileUtils.copyFile(srcFile, localFile);
        }
        return true;
      } catch (Exception exception) {
        // log the exception.
        logger.error(String.format(
            "Error copying local file/folder %s to remote file/folder 'bucket' %s during local development",
            sourceFile,
            bucketName),
            exception
        );
        System.out.println(exception.getStackTrace());
        throw new RuntimeException(exception);
      }
    }
  }

  /**
   * On S3, moves by copying and then deleting within one bucket, so if the delete fails the object
   * exists under both keys. Locally, an existing target is replaced, and failures are logged and
   * rethrown.
   */
  public static boolean moveFile(String bucketName, String currentPath, String newPath) {
    if (!isLocalBucket(bucketName)) {
      // Called only so that the static field is set, since the next lines use s3client directly.
      getAmazonS3Client();
      CopyObjectRequest copyObjRequest = new CopyObjectRequest(bucketName,
          currentPath, bucketName, newPath);
      s3client.copyObject(copyObjRequest);
      s3client.deleteObject(new DeleteObjectRequest(bucketName, currentPath));
      return true;
    } else {
      try {
        File localFile = getLocalFile(bucketName, currentPath);
        File newFile = getLocalFile(bucketName, newPath);
        Files.move(localFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
      } catch (Exception ex) {
        logger.error(String.format("The exception while moving the file %s to %s", currentPath, newPath), ex);
        throw new RuntimeException(ex);
      }
    }
  }
}
