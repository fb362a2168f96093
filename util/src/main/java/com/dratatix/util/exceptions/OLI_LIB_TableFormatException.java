/*
 * Checked subclass of OLI_LIB_Exception; CurrencyConversion throws it when a named column is
 * missing from the source table.
 */
package com.dratatix.util.exceptions;

public class OLI_LIB_TableFormatException extends OLI_LIB_Exception {

	private static final long serialVersionUID = -5894542632895281453L;

	public OLI_LIB_TableFormatException(String message_){
		super(message_);
	}

	public OLI_LIB_TableFormatException() {
	}
}
