/*
 * Repeats the last undone operation, sending it either to the hierarchy-based segmentation when
 * that mode is active or to the active document's own history.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentViaHierarchy;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.gui.SegmentationDocument;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Redo an operation listed in the history.
 */
public class Redo extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static Redo singleton;

	/** Singleton: protected constructor. */
	protected Redo() {
		super(Messages.getRedo());
	}

	public static Redo getInstance() {
		if (singleton == null)
			singleton = new Redo();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		// Exactly one history receives the redo: the hierarchy when it is active, otherwise the
		// document.
		if (SegmentViaHierarchy.isActiveNow())
			SegmentViaHierarchy.redo();
		else {
			SegmentationDocument doc = SegmentationContainer.getInstance()
					.getActiveDocument();
			// With the hierarchy inactive and no open document, nothing happens.
			if (doc != null)
				doc.redo();
		}
	}
}
