package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when a unknown or non existent rule is used in NPDL
 */
public class NonExistentRuleException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>NonExistentRuleException</code> without
	 * detail message.
	 */
	public NonExistentRuleException() {
		// A fixed default message is supplied, so getMessage() is never null here.
		super("ERROR: Non existent rule used in NPDL command");
	}

	/**
	 * Constructs an instance of <code>NonExistentRuleException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public NonExistentRuleException(String msg) {
		super(msg);
	}
}
