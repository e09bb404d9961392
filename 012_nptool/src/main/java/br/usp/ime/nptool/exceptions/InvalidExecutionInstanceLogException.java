package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid execution instance log
 * is found
 */
public class InvalidExecutionInstanceLogException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>InvalidExecutionInstanceLogException</code>
	 * without detail message.
	 */
	public InvalidExecutionInstanceLogException() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super("ERROR: Invalid execution instance log");
	}

	/**
	 * Constructs an instance of <code>InvalidExecutionInstanceLogException</code>
	 * with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public InvalidExecutionInstanceLogException(String msg) {
		super(msg);
	}
}
