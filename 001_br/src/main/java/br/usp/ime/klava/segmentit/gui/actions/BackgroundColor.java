/*
 * Lets the user pick a new background color for the document that is currently active, through the
 * standard Swing color dialog, using one shared instance of the action.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;

public class BackgroundColor extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static BackgroundColor singleton;

	/** Singleton: protected constructor. */
	protected BackgroundColor() {
		super(Messages.getBackgroundColor());
	}

	public static BackgroundColor getInstance() {
		if (singleton == null)
			singleton = new BackgroundColor();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		SegmentationDocument doc = SegmentationContainer.getInstance()
				.getActiveDocument();
		// With no open document there is nothing to recolor, so no dialog is shown.
		if (doc == null)
			return;

		// The dialog opens over the container and starts at the document's current color.
		Color color = JColorChooser.showDialog(SegmentationContainer
				.getInstance(), Messages.getChangeBackgroundColor(), doc
				.getBackgroundColor());
		// showDialog returns null when the user cancels, which leaves the old color in place.
		if (color != null)
			doc.setBackgroundColor(color);
	}
}
