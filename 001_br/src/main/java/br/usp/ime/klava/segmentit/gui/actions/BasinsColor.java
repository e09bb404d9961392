/*
 * Passes the active document's color space to ColorSpace.selectColorSpace, which takes over the
 * choice of how basins are colored; one shared instance is created on first request.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets the color space of the basins.
 */
public class BasinsColor extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static BasinsColor singleton;

	/** Singleton: protected constructor. */
	protected BasinsColor() {
		super(Messages.getBasinsColor());
	}

	public static BasinsColor getInstance() {
		if (singleton == null)
			singleton = new BasinsColor();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		// selectColorSpace receives the color space object held by the active document, not one
		// made here.
		ColorSpace.selectColorSpace(SegmentationContainer.getInstance()
				.getActiveDocument().getColorSpace());
	}
}
