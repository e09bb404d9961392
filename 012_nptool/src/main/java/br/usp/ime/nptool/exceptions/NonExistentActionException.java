package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an an unknown or non existent action is used in
 * NPDL
 */
public class NonExistentActionException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>NonExistentActionException</code> without
	 * detail message.
	 */
	public NonExistentActionException() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super("ERROR: Non existent action used in NPDL command");
	}

	/**
	 * Constructs an instance of <code>NonExistentActionException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public NonExistentActionException(String msg) {
		super(msg);
	}
}
