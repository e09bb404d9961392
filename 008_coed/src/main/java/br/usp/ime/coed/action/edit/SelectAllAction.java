/*
 * Selects every element in the graphic pane of the currently selected tab, looked up anew each
 * time the action fires.
 */
package br.usp.ime.coed.action.edit;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

public class SelectAllAction extends FormattedAction {

	ApplicationView view;
	
	public SelectAllAction(ApplicationView view) {
		super("Select all", 'r');
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		view.getTabPane().getSelectedGraphicPane().selectAll();
    }

	
}
