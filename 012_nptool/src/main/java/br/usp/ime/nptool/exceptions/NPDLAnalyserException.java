package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLAnalyserException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Same default text as other invalid-command exceptions; distinguish by type.
	 */
	public NPDLAnalyserException() {
		super("ERROR: Invalid NPDL command");
	}

	public NPDLAnalyserException(String msg) {
		super(msg);
	}
}
