/*
 * Checked subclass of OLI_LIB_Exception; CurrencyConversion throws it when a currency label or FX
 * curve cannot be found.
 */
package com.dratatix.util.exceptions;

public class OLI_LIB_DataNotFoundException extends OLI_LIB_Exception {

	private static final long serialVersionUID = 5673181290871926939L;
	
	public OLI_LIB_DataNotFoundException(String message_){
		super(message_);
	}

	public OLI_LIB_DataNotFoundException() {
	}
}
