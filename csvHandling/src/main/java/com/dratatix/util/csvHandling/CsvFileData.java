package com.dratatix.util.csvHandling;

/**
 * This interface should be implemented by classes, which should save the data of an imported CSV file.
 * During the implementation the maximum possibilities of different CSV files have to be considered. 
 * 
 */
public interface CsvFileData {

  /**
   * The column index comes before the row index here, as in getField and setField; swapping them
   * still compiles, since both are int.
   */
  public void addField(String fieldString, int jCol, int jRow);

  /**
   * Check if all rows have the same amount columns
   * 
   */
  public boolean isRectangleStructure();
  
  /**
   * Check if all rows have the same amount columns
   * @return true if all rows have the same amount columns, otherwise an exception is thrown.
   * @throws Exception
   */
  public boolean isRectangleStructureIrregularLine() throws Exception;

  public String getField(int jCol, int jRow) throws IndexOutOfBoundsException, Exception;
  
  public int getNumCols();

  /**
   * Rows may differ in length, so this and getNumColsOfRow exist alongside getNumCols.
   */
  public int getNumColsMax();

  public int getNumColsOfRow(int jRow);
  
  public int getNumRows();
  
  /**
   * Removes the defined column in the CsvFileData Object, when it exists.
   * 
   */
  public void removeColumn(int jCol);
  
  /**
   * Removes an row index in the CsvFileData Object, when it exists.
   * @param jRow
   */
  public void removeRow(int jRow);
  
  /**
   * Adds an empty row at the row index in the CsvFileData Object.
   * 
   */
  public void addRow(int jRow);
  
  /**
   * Column counterpart of addRow.
   */
  public void addColumn(int jCol);
  
  /**
   * Sets the field string in the CsvFileData Object, when the jRow and jCol exsists.
   * @param fieldString
   * @param jCol
   * @param jRow
   */
  public void setField(String fieldString, int jCol, int jRow) throws IndexOutOfBoundsException;
  
}
