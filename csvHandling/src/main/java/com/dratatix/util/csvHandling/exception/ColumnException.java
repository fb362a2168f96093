/*
 * Checked exception with an optional message; ColumnMovement throws it when a target table
 * column's type or row count does not fit.
 */
package com.dratatix.util.csvHandling.exception;

public class ColumnException extends Exception {

	private static final long serialVersionUID = 1L;

	public ColumnException() {
		super();
	}

	public ColumnException(String exception) {
		super(exception);
	}
}
