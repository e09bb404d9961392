package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLNumberNonExistentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies a fixed default message, so getMessage() is never null here.
	 */
	public NPDLNumberNonExistentException() {
		super("ERROR: Non existent number used in NPDL command");
	}

	public NPDLNumberNonExistentException(String msg) {
		super(msg);
	}
}
