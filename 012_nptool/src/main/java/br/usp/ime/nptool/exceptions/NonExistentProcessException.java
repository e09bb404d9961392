package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an an unknown or non existent process is used
 * in NPDL
 */
public class NonExistentProcessException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>NonExistentProcessException</code>
	 * without detail message.
	 */
	public NonExistentProcessException() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super("ERROR: Non existent process used in NPDL command");
	}

	/**
	 * Constructs an instance of <code>NonExistentProcessException</code> with
	 * the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public NonExistentProcessException(String msg) {
		super(msg);
	}
}
