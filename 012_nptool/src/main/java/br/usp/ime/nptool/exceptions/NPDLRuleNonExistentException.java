package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLRuleNonExistentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies a fixed default message, so getMessage() is never null here.
	 */
	public NPDLRuleNonExistentException() {
		super("ERROR: Non existent rule used in NPDL command");
	}

	public NPDLRuleNonExistentException(String msg) {
		super(msg);
	}
}
