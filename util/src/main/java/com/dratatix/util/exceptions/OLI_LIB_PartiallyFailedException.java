package com.dratatix.util.exceptions;

import com.olf.openjvs.OException;
import com.olf.openjvs.Table;

public class OLI_LIB_PartiallyFailedException extends OLI_LIB_Exception {
	
	private static final long serialVersionUID = 2743888241029996359L;
	private Table errorTable = null;
	private boolean hasErrorTable = false;

	public OLI_LIB_PartiallyFailedException(String message_){
		super(message_);
	}
	
	public OLI_LIB_PartiallyFailedException(String message_, int col, int row, Table errs){
		super(message_);
		this.setErrorTable(errs);
	}
		
	public OLI_LIB_PartiallyFailedException(String message_, Table errs){
		super(message_);
		this.setErrorTable(errs);
	}

	public OLI_LIB_PartiallyFailedException() {
	}
	
	/**
	 * Set the table describing the errors.
	 * @param t the error table
	 */
	public void setErrorTable(Table t){
		errorTable = t;
		hasErrorTable = true;
	}
	
	/**
	 * Get a TABLE_T of the errors and destroy internal table. This characteristic is set for the duration of one
	 * set/get cycle.
	 * @return a copy of the error table, or an empty table if none is set
	 * @throws OException
	 */
	 public Table getErrorTable() throws OException{
		 if (! hasErrorTable){
			 return Table.tableNew();
		 }
		 
		 Table t = errorTable.copyTable();
		 // After the first call the internal table is released, so a second call returns a new
		 // empty table.
		 errorTable.destroy();
		 hasErrorTable=false;
		 return t;
		 
	 }
}
