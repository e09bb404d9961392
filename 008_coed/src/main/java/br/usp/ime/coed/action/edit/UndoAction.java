/*
 * Undoes the last change of the selected document, and follows its observed caretaker's undo count
 * to enable or disable itself.
 */
package br.usp.ime.coed.action.edit;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentCareTaker;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

public class UndoAction extends FormattedAction implements Observer {

	private ApplicationView view;

	private ApplicationModel model;

	public UndoAction(ApplicationView view) {
		super("Undo", 'u',Main.getInstance().getEgeneDir()+"/images/edit/undo.gif");
		this.view = view;
		this.model = view.getApplicationModel();
		this.setEnabled(false);
	}

	public void actionPerformed(ActionEvent arg0) {
		CoedDocument document = view.getTabPane().getSelectedDocument();
		CoedDocumentCareTaker ct = model.getDocManager().getDocumentCareTaker(document);

		// The document restores the memento that the caretaker's undo returns for it.
		document.setMemento(ct.undo(document));

	}

	public void update(Observable o, Object arg) {
		// Only CARE_TAKER_CHANGED changes the state: an undoSize of 0 or less disables the action,
		// and 1 or more enables it. Other events leave it as it was, and any exception disables
		// it.
		String eventType = (String) arg;

		try {
			if (eventType.equals("CARE_TAKER_CHANGED")) {
				if (((CoedDocumentCareTaker) o).undoSize() <= 0) {
					this.setEnabled(false);
				} else {
					this.setEnabled(true);
				}
			}
		} catch (Exception e) {
			this.setEnabled(false);
		}
	}

}
