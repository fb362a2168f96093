/*
 * Checked subclass of OLI_LIB_Exception, built with or without a message for the base class.
 */
package com.dratatix.util.exceptions;

public class OLI_LIB_DBException extends OLI_LIB_Exception {

	private static final long serialVersionUID = 7013864848940711738L;

	public OLI_LIB_DBException(){}
	
	
	public OLI_LIB_DBException(String message_){
		super(message_);
	}
}
