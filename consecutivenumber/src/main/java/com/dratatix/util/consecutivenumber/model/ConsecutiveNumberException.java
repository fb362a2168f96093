package com.dratatix.util.consecutivenumber.model;

/**
 * Exception that is thrown whenever the Consecutive Number communication, data, configuration, etc. is incorrect.
 *
 */
public class ConsecutiveNumberException extends Exception {

	/**
	 * Keep fixed; changing it breaks deserializing previously serialized instances.
	 */
	private static final long serialVersionUID = 4898574275626100516L;

	/**
	 * Checked exception: callers must catch or declare it.
	 */
	public ConsecutiveNumberException(String message) {
		super(message);
	}

}
