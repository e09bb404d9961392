package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when a unknown or non existent function is used in
 * NPDL
 */
public class NonExistentFunctionException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>NonExistentFunctionException</code>
	 * without detail message.
	 */
	public NonExistentFunctionException() {
		// A fixed default message is supplied, so getMessage() is never null for this constructor.
		super("ERROR: Non existent function used in NPDL command");
	}

	/**
	 * Constructs an instance of <code>NonExistentFunctionException</code> with
	 * the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public NonExistentFunctionException(String msg) {
		super(msg);
	}
}
