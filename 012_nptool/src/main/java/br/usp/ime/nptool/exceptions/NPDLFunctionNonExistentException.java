package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLFunctionNonExistentException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies a fixed default message, so getMessage() is never null here.
	 */
	public NPDLFunctionNonExistentException() {
		super("ERROR: Non existent function used in NPDL command");
	}

	public NPDLFunctionNonExistentException(String msg) {
		super(msg);
	}
}
