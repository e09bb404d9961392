/*
 * Defines the Close All action, built only from a label and the character 'l'.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.action.FormattedAction;

import java.awt.event.ActionEvent;

public class CloseAllAction extends FormattedAction {
	public CloseAllAction() {
		super("Close All", 'l');
	}

	public void actionPerformed(ActionEvent arg0) {

	}
}
