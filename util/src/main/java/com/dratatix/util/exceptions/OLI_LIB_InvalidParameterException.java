package com.dratatix.util.exceptions;

import com.olf.openjvs.OException;
import com.olf.openjvs.Table;
import com.olf.openjvs.Util;

/**
 * A class which is thrown when one or more of the parameters passed to a plug-in is/are invalid. It is possible to 'return' the
 * individual/ combination of parameters which has been provided as recovery values.
 */
public class OLI_LIB_InvalidParameterException extends OLI_LIB_Exception {

	/**
	 * Holds the table handed to setRecoveryValues itself, not a copy; getRecoveryValues destroys
	 * it.
	 */
	private Table recoveryValues;
	private static final long serialVersionUID = -2778919534436021810L;
	private boolean hasRecoveryValues = false;
	
	public OLI_LIB_InvalidParameterException(String msg, Table recoveryValues_) throws OException{
		super(msg);
		setRecoveryValues(recoveryValues_);
	}
	
	public OLI_LIB_InvalidParameterException(String msg) throws OException{
		super(msg);
		recoveryValues = Util.NULL_TABLE;
	}
	
	public OLI_LIB_InvalidParameterException() throws OException{
		recoveryValues = Util.NULL_TABLE;
	}
	
	/**
	 * Set the 'recovery' values which can be used to rectify the parameters.
	 * @param t the recovery values
	 */
	public void setRecoveryValues(Table t){
		recoveryValues = t;
		hasRecoveryValues = true;
	}
	
	/**
	 * Get a TABLE_T of the recovery values and destroy internal table. This characteristic is set for the duration of one
	 * set/get cycle.
	 * @return a copy of the recovery values, or an empty table if none are set
	 * @throws OException
	 */
	 public Table getRecoveryValues() throws OException{
		 // Without recovery values a new empty table is returned, so the caller always gets a
		 // table it must destroy.
		 if (! hasRecoveryValues){
			 return Table.tableNew();
		 }
		 
		 // The caller gets a copy and the held table is destroyed and the flag cleared, so a
		 // second call returns an empty table until values are set again.
		 Table t = recoveryValues.copyTable();
		 recoveryValues.destroy();
		 hasRecoveryValues=false;
		 return t;
		 
	 }
	
}
