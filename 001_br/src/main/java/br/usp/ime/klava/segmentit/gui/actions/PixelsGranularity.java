/*
 * Sets the segmentation granularity of the active document to single pixels and records the same
 * choice in the main container, through one shared action instance.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Granularity;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Set the segmentation granularity to the pixels level.
 */
public class PixelsGranularity extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static PixelsGranularity singleton;

	/** Singleton: protected constructor. */
	protected PixelsGranularity() {
		super(Messages.getPixelLevelOfPrecision());
	}

	public static PixelsGranularity getInstance() {
		if (singleton == null)
			singleton = new PixelsGranularity();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		SegmentationDocument doc = SegmentationContainer.getInstance()
				.getActiveDocument();
		// Nothing changes when no document is open; the container setting is only updated together
		// with a document.
		if (doc != null) {
			// The document is set first, then the container, so both hold PIXELS afterwards;
			// RegionsGranularity follows the same steps with the other value.
			doc.setGranularity(Granularity.PIXELS);
			SegmentationContainer.getInstance().setGranularity(
					Granularity.PIXELS);
		}
	}
}
