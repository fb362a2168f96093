package com.dratatix.util.exceptions;

import com.olf.openjvs.Table;

public class OLI_LIB_TableContentException extends OLI_LIB_Exception {

	private static final long serialVersionUID = 8462336576854772934L;

	private int errorCol = 0;
	private int errorRow = 0;
	private Table errorTable = null;
	

	public OLI_LIB_TableContentException(String message_){
		super(message_);
	}
	
	/**
	 * Column and row default to 0 in the other constructors, so 0 may also mean "not given".
	 */
	public OLI_LIB_TableContentException(String message_, int col, int row, Table errs){
		super(message_);
		this.setErrorCol(col);
		this.setErrorRow(row);
		this.setErrorTable(errs);	
	}
	
	
	public OLI_LIB_TableContentException(String message_, Table errs){
		super(message_);
		this.setErrorCol(0);
		this.setErrorRow(0);
		this.setErrorTable(errs);	
	}
	

	public OLI_LIB_TableContentException() {
	}

	/**
	 * Set the column number which is incorrect.
	 * @param errorCol_ the errorCol to set
	 */
	public void setErrorCol(int errorCol_) {
		this.errorCol = errorCol_;
	}

	/**
	 * Get the column number which is incorrect.
	 * @return the errorCol
	 */
	public int getErrorCol() {
		return errorCol;
	}

	/**
	 * Set the row number which is incorrect.
	 * @param errorRow_ the errorRow to set
	 */
	public void setErrorRow(int errorRow_) {
		this.errorRow = errorRow_;
	}

	/**
	 * Get the row number which is incorrect
	 * @return the errorRow
	 */
	public int getErrorRow() {
		return errorRow;
	}

	/**
	 * Optionally provide a TABLE_T which identifies the (likely rows) in the TABLE_T which are incorrect.
	 * @param errorTable_ the errorTable to set
	 */
	public void setErrorTable(Table errorTable_) {
		this.errorTable = errorTable_;
	}

	/**
	 * Get the TABLE_T identified by the user.
	 * @return the errorTable
	 */
	public Table getErrorTable() {
		return errorTable;
	}
	
	
}
