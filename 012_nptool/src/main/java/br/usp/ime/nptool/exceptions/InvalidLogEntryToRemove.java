package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when an attempt to remove a log entry other than the
 * last step or a started step of an instance is found
 */
public class InvalidLogEntryToRemove extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>InvalidLogEntryToRemove</code> without
	 * detail message.
	 */
	public InvalidLogEntryToRemove() {
		// The default text names the only entries that may be removed: the last step or a started
		// step.
		super("ERROR: The log entry can not be removed. You can remove just the LAST STEP or a STARTED STEP of an instance.");
	}

	/**
	 * Constructs an instance of <code>InvalidLogEntryToRemove</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public InvalidLogEntryToRemove(String msg) {
		super(msg);
	}
}
