/*
 * Menu action that opens the About window; one shared instance is created on first request and
 * reused, and its label comes from the localized messages.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * "About" internal frame display action.
 */
public class About extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static About singleton;

	/** Singleton: protected constructor. */
	protected About() {
		super(Messages.getAbout());
	}

	public static About getInstance() {
		if (singleton == null)
			singleton = new About();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		// Each invocation builds a fresh window object from the gui package and keeps no reference
		// to it here.
		new br.usp.ime.klava.segmentit.gui.About();
	}
}
