/*
 * Holds the settings for one CSV file through plain getters and setters: path, column, line and
 * string delimiters, file encoding and write behavior.
 */
package com.dratatix.util.csvHandling;

public class CsvConfig {

  private String lineDelimiter = null;
  private String columnDelimiter = null;    
  /**
   * The string delimiter defaults to a double quote, while the path, delimiters and encoding stay
   * null until set.
   */
  private String stringDelimiter = "\"";
  private String csvPath = null;
  /**
   * The write behavior starts as ERROR unless it is changed.
   */
  private WriteBehavior writeBehavior = WriteBehavior.ERROR;
  private String fileEncoding = null;

  public String getColumnDelimiter() {
    return columnDelimiter;
  }

  public String getCsvPath() {
    return csvPath;
  }

  public String getLineDelimiter() {
    return lineDelimiter;
  }

  public String getStringDelimiter() {
    return stringDelimiter;
  }

  /**
   * Sets the path and both delimiters in one call and leaves the string delimiter, encoding and
   * write behavior unchanged.
   */
  public void init(String csvPath,
          String columnDelimiter,
          String lineDelimiter) {
    this.csvPath = csvPath;
    this.columnDelimiter = columnDelimiter;
    this.lineDelimiter = lineDelimiter;
  }  

  public void setColumnDelimiter(String columnDelimiter) {
    this.columnDelimiter = columnDelimiter;
  }

  public void setCsvPath(String csvPath) {
    this.csvPath = csvPath;
  }

  public void setLineDelimiter(String lineDelimiter) {
    this.lineDelimiter = lineDelimiter;
  }

  public void setStringDelimiter(String stringDelimiter) {
    this.stringDelimiter = stringDelimiter;
  }

  public void setWriteBehavior(WriteBehavior writeBehavior) {
    this.writeBehavior = writeBehavior;
  }

  public WriteBehavior getWriteBehavior() {
    return writeBehavior;
  }

  public void setFileEncoding(String fileEncoding) {
    this.fileEncoding = fileEncoding;
  }
  
  public String getFileEncoding() {
    return fileEncoding;
  }
}
