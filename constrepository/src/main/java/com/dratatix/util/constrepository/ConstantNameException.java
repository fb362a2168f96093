package com.dratatix.util.constrepository;

/**
 * The constant you trying to access is not available
 *  
 */
public class ConstantNameException extends RuntimeException {

    /**
     * Unchecked, so code reading a constant by name need not declare or catch this.
     */
    public ConstantNameException() {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public ConstantNameException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * @param message
     */
    public ConstantNameException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public ConstantNameException(Throwable cause) {
        super(cause);
    }
    
}
