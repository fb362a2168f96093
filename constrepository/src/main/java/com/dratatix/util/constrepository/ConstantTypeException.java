package com.dratatix.util.constrepository;

/**
 * The constant has been access using wrong type.
 * e.g.
 * 		- getInt(<String Constant>) getInt called on a String Constant 
 * 		- getString(<Double Constant>) getString called on a Double Constant 
 */
public class ConstantTypeException extends RuntimeException {
	
	/**
	 * Unchecked, so a typed getter called on a constant of another type fails at runtime without a
	 * throws clause.
	 */
	public ConstantTypeException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ConstantTypeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * @param message
	 */
	public ConstantTypeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ConstantTypeException(Throwable cause) {
		super(cause);
	}
	
}
