/*
 * Clears the selection in whichever graphic pane is selected when the action fires.
 */
package br.usp.ime.coed.action.edit;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

public class ClearSelectionAction extends FormattedAction {
	
	ApplicationView view;
	
	public ClearSelectionAction(ApplicationView view) {
		super("Clear selection", "c");
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The pane is looked up on each call, so the action follows tab switches.
		view.getTabPane().getSelectedGraphicPane().clearSelection();
    }
	
}
