/*
 * Redoes the last undone change of the selected document, and enables itself only while its
 * observed caretaker reports redo steps.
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

public class RedoAction extends FormattedAction implements Observer {

	private ApplicationView view;
	
	private ApplicationModel model;

	public RedoAction(ApplicationView view) {
		super("Redo", 'r',Main.getInstance().getEgeneDir()+"/images/edit/redo.gif");
		this.view = view;
		this.model = view.getApplicationModel();
		this.setEnabled(false);
	}

	public void actionPerformed(ActionEvent arg0) {
		try {
			CoedDocument document = view.getTabPane().getSelectedDocument();
			CoedDocumentCareTaker ct = model.getDocManager().getDocumentCareTaker(document);
			
			// The document restores the memento that the caretaker's redo returns. An
			// IllegalAccessError raised in this block is shown as status instead.
			document.setMemento(ct.redo(document));
		} catch (IllegalAccessError error) {
			view.setStatus(error.getMessage());
		}

	}

	public void update(Observable o, Object arg) {
		String eventType = (String) arg;
		// The action is disabled first, so any event other than CARE_TAKER_CHANGED leaves redo
		// off, and so does an exception such as a non-String arg. A redoSize of 2 enables it; 0
		// disables it.
		this.setEnabled(false);
		try{
			if(eventType.equals("CARE_TAKER_CHANGED")){
				if (((CoedDocumentCareTaker) o).redoSize() <= 0) {
					this.setEnabled(false);
				}else{
					this.setEnabled(true);
				}
			}
		}catch(Exception e){
			this.setEnabled(false);
		}
	}

}
