/* Stand-in for Endur's Java API (com.olf.openjvs), which cannot be had here: only the members this library calls. */
package com.olf.openjvs;

public class OException extends Exception {

	private static final long serialVersionUID = 1L;

	public OException(String message) {
		super(message);
	}

	public OException(Throwable cause) {
		super(cause);
	}
}
