package com.dratatix.util.constrepository;

import com.olf.openjvs.OException;

/**
 * The constant is initialized
 * with the variable name itself, but it can't be
 * recognised as a valid Environment Variable
 * or has not been found on ENV file
 */
public class EnvVarNotFoundException extends OException {
 
	/**
	 * Extends OException rather than RuntimeException, so callers catching OException also catch
	 * this.
	 */
	public EnvVarNotFoundException(String fullMessage)
	{
		super(fullMessage);
	}
	
	public EnvVarNotFoundException(Throwable cause)
	{
		super(cause);
	}
	

}
