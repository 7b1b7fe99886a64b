/*
 * Entity that carries stored content: the raw bytes, a file name, a code string and a MIME type.
 * The getters and setters pass values straight through, and the full constructor hands the id to
 * Entity.
 */
package com.tellario.spark.model;

import com.tellario.core.model.Entity;

public class WebContent extends Entity {
  private byte[] contentBlob;
  private String contentFileName;
  private String contentBlobCode;
  private String mimeType;

  public byte[] getContentBlob() {
    return contentBlob;
  }

  /**
   * Keeps the caller's array itself rather than a copy, so later writes to that array change this
   * entity's content; the constructor and getter share the same array in the same way.
   */
  public void setContentBlob(byte[] contentBlob) {
    this.contentBlob = contentBlob;
  }

  public String getContentFileName() {
    return contentFileName;
  }

  public void setContentFileName(String contentFileName) {
    this.contentFileName = contentFileName;
  }

  public String getContentBlobCode() {
    return contentBlobCode;
  }

  public void setContentBlobCode(String contentBlobCode) {
    this.contentBlobCode = contentBlobCode;
  }

  public WebContent(){}

  public WebContent(Long id, byte[] contentBlob, String contentFileName, String contentBlobCode, String mimeType) {
    super(id);
    this.contentBlob = contentBlob;
    this.contentFileName = contentFileName;
    this.contentBlobCode = contentBlobCode;
    this.mimeType = mimeType;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }
}
