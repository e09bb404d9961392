package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLLexicalException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Same default text as other invalid-command exceptions; distinguish by type.
	 */
	public NPDLLexicalException() {
		super("ERROR: Invalid NPDL command");
	}

	public NPDLLexicalException(String msg) {
		super(msg);
	}
}
