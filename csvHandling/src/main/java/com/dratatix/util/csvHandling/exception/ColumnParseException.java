/*
 * Checked exception with an optional message, built like ColumnException but a separate type, so
 * callers can catch the two apart.
 */
package com.dratatix.util.csvHandling.exception;

public class ColumnParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ColumnParseException() {
		super();
	}

	public ColumnParseException(String exception) {
		super(exception);
	}
}
