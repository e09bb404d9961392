/*
 * Cuts the selected components out of the current document. It first records an undo snapshot,
 * then enables Paste and disables Cut and Copy.
 */
package br.usp.ime.coed.action.edit;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentCareTaker;
import br.usp.ime.coed.model.TransferAreaManager;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicPane;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;

public class CutAction extends FormattedAction{
	
	ApplicationView view;
	
	public CutAction(ApplicationView view){
		super("Cut", 'u',Main.getInstance().getEgeneDir()+"/images/edit/cut.gif");
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent arg0) {
		GraphicPane pane = view.getTabPane().getSelectedGraphicPane();
		CoedDocument document = pane.getDocument();
		// The memento is taken before anything is removed, so undo through this caretaker restores
		// the document as it was before the cut. Taking it after the cut would record the post-cut
		// state instead.
		CoedDocumentCareTaker ct = view.getApplicationModel().getDocManager().getDocumentCareTaker(document);
		ct.addMemento(pane.getDocument().createMemento());
		
		ApplicationModel model = view.getApplicationModel();
		TransferAreaManager transferAreaManager = model.getTransferAreaManager();
		HashSet components = new HashSet();
		
		Iterator<GraphicalIconElement> iterator = view.getTabPane().getSelectedGraphicPane()
					.getSelection().getSelectedElements().iterator();
		while(iterator.hasNext()){
			GraphicalIconElement gie = (GraphicalIconElement)iterator.next();
			components.add(gie.getComponent());
		}
		// The components are removed through the transfer area from the selected tab's document.
		transferAreaManager.cut(components,view.getTabPane().getSelectedDocument());
		if(components.size() > 0){
			view.getEditMenuActions().getPaste().setEnabled(true);
		}
		// Cut and Copy are disabled whatever was cut, even after an empty selection; PasteAction
		// enables them again.
		view.getEditMenuActions().getCut().setEnabled(false);
		view.getEditMenuActions().getCopy().setEnabled(false);
		

	}
}
