package br.usp.ime.nptool.exceptions;

/**
 * Invalid process exception
 */
public class InvalidProcessDefinition extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>InvalidProcessDefinition</code> without
	 * detail message.
	 */
	public InvalidProcessDefinition() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super("ERROR: Invalid process definition.");
	}

	/**
	 * Constructs an instance of <code>InvalidProcessDefinition</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public InvalidProcessDefinition(String msg) {
		super(msg);
	}
}
