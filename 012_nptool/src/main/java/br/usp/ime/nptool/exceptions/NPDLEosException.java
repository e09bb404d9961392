package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLEosException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No message is passed, so getMessage() returns null for these instances.
	 */
	public NPDLEosException() {
	}

	public NPDLEosException(String msg) {
		super(msg);
	}
}
