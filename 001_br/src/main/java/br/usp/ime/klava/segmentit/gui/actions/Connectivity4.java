/*
 * Switches the segmentation of the active document to 4-connectivity and records the same choice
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
 * Uses the 4 connectivity in the segmentation process.
 */
public class Connectivity4 extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static Connectivity4 singleton;

	/** Protected constructor. */
	protected Connectivity4() {
		super(Messages.get4Connectivity());
	}

	public static Connectivity4 getInstance() {
		if (singleton == null)
			singleton = new Connectivity4();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		SegmentationDocument doc = SegmentationContainer.getInstance()
				.getActiveDocument();
		// Nothing changes when no document is open; the container setting is only updated together
		// with a document.
		if (doc != null) {
			// The document is set first, then the container, so both hold CONNECTIVITY_4
			// afterwards; Connectivity8 follows the same steps with the other value.
			doc.setConnectivity(Connectivity.CONNECTIVITY_4);
			SegmentationContainer.getInstance().setConnectivity(
					Connectivity.CONNECTIVITY_4);
		}
	}
}
