/*
 * Ends the application at once through System.exit; this action asks nothing and saves nothing
 * before exiting.
 */
package br.usp.ime.klava.segmentit.gui.actions;

import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Quits the application.
 */
public class Quit extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/** Singleton. */
	private static Quit singleton;

	/** Singleton: protected constructor. */
	protected Quit() {
		super(Messages.getQuit());
	}

	public static Quit getInstance() {
		if (singleton == null)
			singleton = new Quit();
		return singleton;
	}

	public void actionPerformed(ActionEvent event) {
		// Exit status 0 signals a normal end to whatever started the program.
		System.exit(0);
	}
}
