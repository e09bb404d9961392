package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an an unknown or non existent number is used in
 * NPDL
 */
public class NonExistentNumberException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>NonExistentNumberException</code> without
	 * detail message.
	 */
	public NonExistentNumberException() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super("ERROR: Non existent number used in NPDL command");
	}

	/**
	 * Constructs an instance of <code>NonExistentNumberException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public NonExistentNumberException(String msg) {
		super(msg);
	}
}
