package br.usp.ime.nptool.exceptions;

/**
 *
 * This exception is thrown when a process instance was canceled
 */
public class CanceledProcessInstanceException extends java.lang.Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>CanceledProcessInstanceException</code> without detail message.
	 */
	public CanceledProcessInstanceException() {
		// A fixed default message is supplied, so getMessage() is never null for this constructor.
		super("ERROR: This process instance was canceled.");
	}

	/**
	 * Constructs an instance of <code>CanceledProcessInstanceException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public CanceledProcessInstanceException(String msg) {
		super(msg);
	}
}
