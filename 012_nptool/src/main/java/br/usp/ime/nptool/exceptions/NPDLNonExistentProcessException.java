package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLNonExistentProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies a fixed default message, so getMessage() is never null here.
	 */
	public NPDLNonExistentProcessException() {
		super("ERROR: Non existent process used in NPDL command");
	}

	public NPDLNonExistentProcessException(String msg) {
		super(msg);
	}
}
