/*
 * Opens a .cnf configuration chosen in an open dialog as the current document. It then calls
 * notifyActive on that document's caretaker and marks the document as not saved.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.CoedDocumentCareTaker;
import br.usp.ime.coed.utils.EGeneFilesFilter;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

public class ImportEGeneConfigurationAction extends FormattedAction {
	ApplicationView view;

	public ImportEGeneConfigurationAction(ApplicationView view) {
		super("Import", 'i');
		this.view = view;
	}

	public void actionPerformed(ActionEvent arg0) {
		ApplicationModel model = view.getApplicationModel();
		view.setStatus("Importing ...");

		// The chooser starts in the working directory and offers only files that EGeneFilesFilter
		// accepts.
		JFileChooser chooser = new JFileChooser(".");
		String choosertitle = null;
		String filenameOut = null;
		chooser.setName("Choose a EGene (.cnf) file...");
		chooser.setApproveButtonMnemonic('o');
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new EGeneFilesFilter());

		int result = chooser.showOpenDialog(view);

		if (result == JFileChooser.APPROVE_OPTION) {
			filenameOut = chooser.getSelectedFile().getParent();
			choosertitle = chooser.getSelectedFile().getName();
		} else if (result == JFileChooser.CANCEL_OPTION) {
			view.setStatus("Cancel button clicked.");
			return;
		}

		try {
			// The document manager opens the file from its directory and name. The caretaker is
			// then looked up for whatever document is current after the open.
			model.getDocManager().openEGeneDocument(filenameOut, choosertitle);
			CoedDocumentCareTaker ct = model.getDocManager().getDocumentCareTaker(model.getDocManager().getCurrentDocument());
			ct.notifyActive();
			view.setStatus("The egene configuration " + filenameOut + "/"
					+ choosertitle + " was opened");
		} catch (Exception e) {
			// On failure the stack trace goes to standard error and the status shows the message.
			e.printStackTrace();
			view.setStatus("Cant open document, " + e.getMessage());
			return;
		}

		// Runs only after a successful open, on whatever document is current at that
		// moment.
		model.getDocManager().getCurrentDocument().setNotSaved(true);

	}

}
