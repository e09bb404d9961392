/*
 * Building an instance at once shows a modal input dialog over the SegmentationContainer instance,
 * then keeps the typed text and prints it to standard error.
 */
package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.util.Messages;

import javax.swing.JOptionPane;

/**
 * Asks the user for a URI.
 */
public class UriChooser {

	private final String uriString;

	public UriChooser() {
		uriString = JOptionPane.showInputDialog(SegmentationContainer
				.getInstance(), Messages.getUriChooserQuestion(),
				Messages.getUriChooserTitle(), JOptionPane.QUESTION_MESSAGE);
		System.err.println(uriString);
	}

	/**
	 * Null when the dialog was cancelled or closed.
	 */
	public String getUriString() {
		return uriString;
	}
}
