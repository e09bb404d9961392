package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL expression is found
 */
public class NPDLInvalidExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies a fixed default message, so getMessage() is never null here.
	 */
	public NPDLInvalidExpressionException() {
		super("ERROR: Invalid NPDL process expression");
	}

	public NPDLInvalidExpressionException(String msg) {
		super(msg);
	}
}
