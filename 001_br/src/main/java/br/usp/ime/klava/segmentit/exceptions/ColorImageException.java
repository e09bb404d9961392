package br.usp.ime.klava.segmentit.exceptions;

/**
 * Exception thrown when the segmentation container's ready image is colored.
 * 
 */
public class ColorImageException extends Exception {

	/**
	 * Genereted serial UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception instance with the appropriate message.
	 * @param message the message to be shown.
	 */
	public ColorImageException(String message) {
		// Checked exception, so every caller of Filter.filter must catch or declare it; the
		// message is passed on unchanged.
		super(message);
	}

}
