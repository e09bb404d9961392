/*
 * Shared Swing action that asks the main segmentation container to rearrange its workspace. It is
 * created on first request, and both its label and its tooltip text come from the localized
 * messages.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Arranges the workspace of the container.
 */
public class ArrangeWorkspace extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** Singleton. */
	private static ArrangeWorkspace singleton;

	/** Singleton: protected constructor. */
	protected ArrangeWorkspace() {
		super(Messages.getArrangeWorkspace());
		// Swing shows SHORT_DESCRIPTION as the tooltip of buttons and menu items built from this
		// action.
		this.putValue(ArrangeWorkspace.SHORT_DESCRIPTION, Messages
				.getArrangeWorkspaceDescription());
	}

	public static ArrangeWorkspace getInstance() {
		if (singleton == null)
			singleton = new ArrangeWorkspace();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		// The layout work happens in the container; this action only forwards the request.
		SegmentationContainer.getInstance().arrangeWorkspace();
	}
}
