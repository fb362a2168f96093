/*
 * Checked base of the library's exceptions; the message constructor passes its text on to
 * Exception.
 */
package com.dratatix.util.exceptions;

public class OLI_LIB_Exception extends Exception {

	private static final long serialVersionUID = 6122845944905931220L;

	public OLI_LIB_Exception(String message_){
		super(message_);
	}

	public OLI_LIB_Exception() {
		
	}
}
