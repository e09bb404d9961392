package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an invalid NPDL command is found
 */
public class NPDLStepNonExistentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default text matches NPDLActionNonExistentException's, so only the type tells them apart.
	 */
	public NPDLStepNonExistentException() {
		super("ERROR: Non existent action used in NPDL command");
	}

	public NPDLStepNonExistentException(String msg) {
		super(msg);
	}
}
