package br.usp.ime.nptool.exceptions;

/**
 * This exception is thrown when a call for process change has the current
 * actions of the instance not contained inside the new process.
 */
public class InvalidProcessChange extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>InvalidProcessChange</code> without detail
	 * message.
	 */
	public InvalidProcessChange() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super(
				"ERROR: The steps executed by this instance are not valid for the chosen process.");
	}

	/**
	 * Constructs an instance of <code>InvalidProcessChange</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public InvalidProcessChange(String msg) {
		super(msg);
	}
}
