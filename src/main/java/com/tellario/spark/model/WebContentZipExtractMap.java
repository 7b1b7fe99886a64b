/*
 * Entity that records one zip entry: the id the zip belongs to, the path of the entry, a second id
 * tied to that path, and whether the entry is a directory. The constructor hands the id to Entity
 * and sets the rest; the other methods are plain accessors.
 */
package com.tellario.spark.model;

import com.tellario.core.model.Entity;

public class WebContentZipExtractMap extends Entity {
  private long zipWebContentId;
  private String zipEntryPath;
  /**
   * Boxed so that it can hold null, unlike zipWebContentId, which is a primitive and defaults to
   * 0.
   */
  private Long zipEntryPathWebContentId;
  private boolean isDirectory;

  public WebContentZipExtractMap() {}

  public WebContentZipExtractMap(Long id, long zipWebContentId, String zipEntryPath, Long zipEntryPathWebContentId, boolean isDirectory) {
    super(id);
    this.zipWebContentId = zipWebContentId;
    this.zipEntryPath = zipEntryPath;
    this.zipEntryPathWebContentId = zipEntryPathWebContentId;
    this.isDirectory = isDirectory;
  }

  public long getZipWebContentId() {
    return zipWebContentId;
  }

  public void setZipWebContentId(long zipWebContentId) {
    this.zipWebContentId = zipWebContentId;
  }

  public String getZipEntryPath() {
    return zipEntryPath;
  }

  public void setZipEntryPath(String zipEntryPath) {
    this.zipEntryPath = zipEntryPath;
  }

  public Long getZipEntryPathWebContentId() {
    return zipEntryPathWebContentId;
  }

  public void setZipEntryPathWebContentId(Long zipEntryPathWebContentId) {
    this.zipEntryPathWebContentId = zipEntryPathWebContentId;
  }

  /**
   * Because the accessors are named isDirectory and setDirectory, bean-based tools such as Jackson
   * see a property named directory rather than isDirectory.
   */
  public boolean isDirectory() {
    return isDirectory;
  }

  public void setDirectory(boolean directory) {
    isDirectory = directory;
  }
}
