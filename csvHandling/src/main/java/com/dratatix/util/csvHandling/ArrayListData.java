/*
 * Stores CSV cells as a list of rows, each row a list of strings, and rows may differ in length.
 * addField grows the structure as needed: it appends rows and pads columns with null so that any
 * index can be written. setField and getField only touch cells that already exist and throw
 * IndexOutOfBoundsException otherwise. The rectangle checks and getNumCols use the first row's
 * length as the reference, while getNumColsMax scans every row.
 */
package com.dratatix.util.csvHandling;

import java.util.ArrayList;

/**
 * Class to hold the data from an CSV file in an ArrayList of ArrayLists. Each line represents a
 * row stored in each ArrayList. Each row in turn contains the strings representing the column
 * elements.
 * 
 */

public class ArrayListData implements CsvFileData {
  private static final String className = "ArrayListData";
  /**
   * Prefix put at the start of this class's exception messages.
   */
  private static final String classId = "CSVH-ArrayListData: ";

  /**
   * Holds one ArrayList of String cells per row. It is created empty in the constructor and is
   * never replaced.
   */
  private ArrayList csvData = null;

  public ArrayListData() {
    csvData = new ArrayList();
  }

  /**
   * Add a new element to the ArrayList on the jRow index and jCol index.
   * 
   */
  @Override
  public void addField(String fieldString, int jCol, int jRow) {

    // Add new row when required
    while (jRow >= csvData.size()) {
      // Rows are appended until index jRow exists, then that row is padded with null up to jCol.
      // For example, on empty data, addField("x", 2, 1) creates rows 0 and 1, fills row 1 with
      // null at columns 0 and 1, then sets column 2; row 0 stays empty.
      ArrayList csvRow = new ArrayList();
      csvData.add(csvRow);
    }
    // Add new jCol in this jRow when required
    while (jCol >= ((ArrayList) csvData.get(jRow)).size()) {
      ((ArrayList) csvData.get(jRow)).add(null);
    }

    ((ArrayList) csvData.get(jRow)).set(jCol, fieldString);
  }

  /**
   * Check if all rows have the same amount columns.
   * 
   */
  @Override
  public boolean isRectangleStructure() {
    int differentNoColumnsNumber = 0;
    
    // Data with no rows counts as rectangular.
    if (csvData.size() == 0)
      return true;
    
    differentNoColumnsNumber = ((ArrayList) csvData.get(0)).size();
    
    // The check stops at the first row whose length differs from row 0, and empty rows count as
    // length 0.
    for (int jRow = 1; jRow < csvData.size(); jRow++) {
      if (differentNoColumnsNumber != ((ArrayList) csvData.get(jRow)).size())
        return false;
    }
    
    return true;
  }

  /**
   * Runs the same check as isRectangleStructure but reports the first mismatch as an exception, so
   * it returns true or throws and never returns false.
   */
  @Override
  public boolean isRectangleStructureIrregularLine() throws Exception {
    int differentNoColumnsNumber = 0;
    
    if (csvData.size() == 0)
      return true;
    
    differentNoColumnsNumber = ((ArrayList) csvData.get(0)).size();
    
    for (int jRow = 1; jRow < csvData.size(); jRow++) {
      int currentLength = ((ArrayList) csvData.get(jRow)).size();
      
      if (differentNoColumnsNumber != currentLength) {
        // The row is reported 1-based, so index 2 appears as the 3rd row.
        throw new Exception("The actual " + CsvFileData.class.getSimpleName()
            + " Object doesn't have a rectangle structure.  In the first row their are "
            + differentNoColumnsNumber + " columns. In the " + (jRow + 1)
            + " row are " + currentLength + " columns.");
      }
    }
    return true;
  }

  /**
   * Get the field string.
   * 
   */
  @Override
  public String getField(int jCol, int jRow) throws IndexOutOfBoundsException, Exception {

    if ((jRow >= csvData.size())) {
      throw new IndexOutOfBoundsException(classId + "Could not get the Field jCol " + jCol
          + " and jRow " + jRow + ". The existing max row is " + csvData.size()
          + ". The wanted row must be at last 1 smaller than this one.");
    }

    // The column limit is this row's own length, not a global width.
    if (jCol >= ((ArrayList) csvData.get(jRow)).size()) {
      throw new IndexOutOfBoundsException(classId + "Could not get the Field jCol " + jCol
          + " and jRow " + jRow + ". The existing max column in the row " + jRow + " is "
          + ((ArrayList) csvData.get(jRow)).size() + ". The wanted column must be at last 1 smaller than this one.");
    }

    // Returns null for cells that were only padded by addField or addColumn.
    return (String) ((ArrayList) csvData.get(jRow)).get(jCol);
  }

  @Override
  public int getNumCols() {
    // Only row 0 is measured, so longer later rows are not reflected here.
    if (csvData.size() > 0)
      return ((ArrayList) csvData.get(0)).size();
    else
      return 0;
  }

  @Override
  public int getNumColsMax() {
    int maxColumns = 0;

    if (csvData.size() == 0)
      return maxColumns;

    // Every row is scanned for the longest length, which suits jagged data.
    for (int i = 0; i < csvData.size(); i++) {
      if (maxColumns < ((ArrayList) csvData.get(i)).size())
        maxColumns = ((ArrayList) csvData.get(i)).size();

    }
    return maxColumns;
  }

  @Override
  public int getNumColsOfRow(int jRow) {
    // With 3 rows, jRow 3 already throws, because valid indexes are 0 to 2.
    if (jRow >= csvData.size())
      throw new IndexOutOfBoundsException(classId + "Can't get the number of columns in the jRow " + jRow
          + ". The max existing jRow is " + csvData.size()
          + ". The wanted row must be at last 1 smaller than this one.");

    return ((ArrayList) csvData.get(jRow)).size();
  }

  @Override
  public int getNumRows() {
    return csvData.size();
  }

  /**
   * Remove all cells with this jCol index, when they exits.
   * 
   */
  @Override
  public void removeColumn(int jCol) {

    // Rows not long enough to have jCol are skipped. With row lengths 3 and 1, removeColumn(2)
    // shortens only the first row.
    for (int i = 0; i < csvData.size(); i++) {
      if (jCol < ((ArrayList) csvData.get(i)).size()) {
        ((ArrayList) csvData.get(i)).remove(jCol);
      }
    }

  }

  /**
   * Removes an row index in the CsvFileData Object, when it exists.
   * 
   */
  @Override
  public void removeRow(int jRow) {

    // An out-of-range index is ignored, and later rows shift up by one.
    if (jRow < csvData.size())
      csvData.remove(jRow);
  }

  @Override
  public void addRow(int jRow) {
    
    // Empty rows pad the list up to jRow so the insert index is valid. With 2 rows, addRow(4) adds
    // rows 2 and 3, then inserts at 4, giving 5 rows.
    while (jRow > csvData.size()) {
      ArrayList newRow = new ArrayList();
      csvData.add(newRow);
    }
    ArrayList row = new ArrayList();
    csvData.add(jRow, row);

  }

  @Override
  public void addColumn(int newjColIndex) {
    
    int rowCount = csvData.size();
    for (int i = 0; i < rowCount; i++) {
      
      // Short rows are padded with null up to the index, then a null is inserted there and later
      // cells shift right. A row of length 1 with index 3 ends with length 4.
      while(newjColIndex > ((ArrayList) csvData.get(i)).size()) {
        ((ArrayList) csvData.get(i)).add(null);
      }

      ((ArrayList) csvData.get(i)).add(newjColIndex, null);
    }

  }

  @Override
  public void setField(String fieldString, int jCol, int jRow) throws IndexOutOfBoundsException {

    // Unlike addField, this never grows the structure, so the cell must already exist.
    if (jRow >= csvData.size()) {
      throw new IndexOutOfBoundsException(classId + "Could not set the value in the CsvFileData Object. The wanted row: " + jRow
          + " does not exists.");
    }

    if (jCol >= ((ArrayList) csvData.get(jRow)).size()) {
      throw new IndexOutOfBoundsException(classId + "Could not set the value in the CsvFileData Object. The wanted column: " + jCol
          + " does not exists in row " + jRow + ".");
    }

    ((ArrayList) csvData.get(jRow)).set(jCol, fieldString);
  }

}
