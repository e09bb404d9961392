/*
 * Switches the segmentation of the active document to 8-connectivity and records the same choice
 * in the main container, through one shared action instance.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Uses the 8 connectivity in the segmentation process.
 */
public class Connectivity8 extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static Connectivity8 singleton;

	/** Protected constructor. */
	protected Connectivity8() {
		super(Messages.get8Connectivity());
	}

	public static Connectivity8 getInstance() {
		if (singleton == null)
			singleton = new Connectivity8();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		SegmentationDocument doc = SegmentationContainer.getInstance()
				.getActiveDocument();
		// Nothing changes when no document is open; the container setting is only updated together
		// with a document.
		if (doc != null) {
			// The document is set first, then the container, so both hold CONNECTIVITY_8
			// afterwards; Connectivity4 follows the same steps with the other value.
			doc.setConnectivity(Connectivity.CONNECTIVITY_8);
			SegmentationContainer.getInstance().setConnectivity(
					Connectivity.CONNECTIVITY_8);
		}
	}
}
