/*
 * Exits the application after walking through every open document and asking to save each modified
 * one. A cancelled prompt or a failed save stops the exit.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

public class ExitAction extends FormattedAction {
	
	ApplicationView view;
	
	public ExitAction(ApplicationView view) {
		super("Exit", 'x');
		this.view = view;
	}

	public void actionPerformed(ActionEvent arg0) {
		CoedDocumentManager docManager = view.getApplicationModel().getDocManager(); 
		HashMap documents = docManager.getDocuments();
		Set keys = documents.keySet();
		// The keys are copied into a separate set, and the loop runs over that copy rather than
		// over the manager's live key set.
		HashSet keysCopy = new HashSet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String oneKey = (String)it.next();
			keysCopy.add(oneKey);
		}
		it = keysCopy.iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			CoedDocument activeDocument =(CoedDocument)documents.get(key);
			
			// saveDocument below takes no document argument, so this document is made current
			// first and observers are told of the change.
			docManager.setCurrentDocument(activeDocument);
			docManager.notifyObservers("DOC_MANAGER_CURRENT_CHANGED");
			
			activeDocument = docManager.getCurrentDocument();
			
			// The result defaults to NO_OPTION, so an unmodified document gets no prompt and the
			// loop moves on.
			int result = JOptionPane.NO_OPTION;
			if (activeDocument.modified()) {
				result = JOptionPane.showConfirmDialog(view,
				"The file "+activeDocument.getName()+" was modified. \nDo you want to save alterations ?", 
				"SAVE "+activeDocument.getName()+"?",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE
							);
				
			}
			if(result == JOptionPane.YES_OPTION){
				try {
					view.getApplicationModel().getDocManager().saveDocument();
				} catch (Exception e) {
					// A failed save shows its message and aborts the exit.
					view.setStatus(e.getMessage());
					return;
				}
			}else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION){
				// Cancel, or closing the prompt, on any document aborts the whole exit; documents
				// saved earlier in the loop stay saved.
				return;
			}
		}
		// Reached only when no prompt was cancelled and no save failed.
		view.setVisible(false);
		System.exit(0);
	}
}
