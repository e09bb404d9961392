/*
 * Checked exception that carries a caller-supplied message and no cause.
 */
package br.usp.ime.collective.decisiontree.util.exception;

public class FileFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public FileFormatException(String message)
	{
		super(message);
	}
}
