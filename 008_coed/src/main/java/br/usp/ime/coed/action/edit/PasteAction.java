/*
 * Pastes the transfer area's contents into the selected document after recording an undo snapshot,
 * then enables Cut and Copy again.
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

import java.awt.event.ActionEvent;

public class PasteAction extends FormattedAction {
	
	ApplicationView view;
	
	public PasteAction(ApplicationView view) {
		super("Paste", 'p',Main.getInstance().getEgeneDir()+
				"/images/edit/paste.gif");
		this.view = view;
	}

	public void actionPerformed(ActionEvent arg0) {
		GraphicPane pane = view.getTabPane().getSelectedGraphicPane();
		CoedDocument document = pane.getDocument();
		CoedDocumentCareTaker ct = view.getApplicationModel().getDocManager().getDocumentCareTaker(document);
		// The snapshot is taken before pasting, so undo returns to the pre-paste document. It is
		// stored even when the paste adds nothing.
		ct.addMemento(pane.getDocument().createMemento());
		
		ApplicationModel model = view.getApplicationModel();
		TransferAreaManager transferAreaManager = model.getTransferAreaManager();
		transferAreaManager.paste(view.getTabPane().getSelectedDocument());
		// Cut and Copy are enabled unconditionally, reversing the disabling that CutAction
		// applies.
		view.getEditMenuActions().getCut().setEnabled(true);
		view.getEditMenuActions().getCopy().setEnabled(true);

	}

}
