package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class InvalidNPDLCommandException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>InvalidNPDLCommandException</code>
	 * without detail message.
	 */
	public InvalidNPDLCommandException() {
		// Same default text as the lexical, syntactic and analyser exceptions; tell them apart by
		// type.
		super("ERROR: Invalid NPDL command");
	}

	/**
	 * Constructs an instance of <code>InvalidNPDLCommandException</code>
	 * with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public InvalidNPDLCommandException(String msg) {
		super(msg);
	}
}
