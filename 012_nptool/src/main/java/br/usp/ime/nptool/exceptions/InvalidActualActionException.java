package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when the valid test for the syntax of an action in the actual execution step fail 
 */
public class InvalidActualActionException extends java.lang.Exception{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Creates a new instance of <code>InvalidActualActionException</code> without detail message.
     */
    public InvalidActualActionException() {
    	// A fixed default message is supplied, so getMessage() is never null for instances built
    	// this way.
    	super("ERROR: This action is not a valid one for the actual execution step.");
    }


    /**
     * Constructs an instance of <code>InvalidActualActionException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidActualActionException(String msg) {
        super(msg);
    }
}
