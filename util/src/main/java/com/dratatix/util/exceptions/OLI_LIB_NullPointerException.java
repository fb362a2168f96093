package com.dratatix.util.exceptions;

/**
 * Identifies that a null value is found when a variable or object is expected to be valid
 */
public class OLI_LIB_NullPointerException extends OLI_LIB_Exception {

	/**
	 * The no-argument constructor leaves the message null.
	 */
	private static final long serialVersionUID = 2856314897404133066L;

	public OLI_LIB_NullPointerException(String message_){
		super(message_);
	}

	public OLI_LIB_NullPointerException() {
	}
}
