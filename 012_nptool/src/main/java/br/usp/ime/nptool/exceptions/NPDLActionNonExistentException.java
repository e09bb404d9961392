package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLActionNonExistentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies a fixed default message, so getMessage() is never null here.
	 */
	public NPDLActionNonExistentException() {
		super("ERROR: Non existent action used in NPDL command");
	}

	public NPDLActionNonExistentException(String msg) {
		super(msg);
	}
}
