/*
 * Exports the current document as a .cnf configuration. The user picks a target in a save dialog,
 * and the pipeline must have a first component. An existing file needs confirmation before the
 * document manager writes it.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.utils.CoedFileView;
import br.usp.ime.coed.utils.EGeneFilesFilter;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportEGeneConfigurationAction extends FormattedAction {
	
	ApplicationView view;
	
	public ExportEGeneConfigurationAction(ApplicationView view) {
		super("Export", 'e');
		this.view = view;
	}

	public void actionPerformed(ActionEvent arg0) {
		
		ApplicationModel model = view.getApplicationModel();
		
		view.setStatus("Exporting ...");
		
		// The chooser starts in the working directory, shows only what EGeneFilesFilter accepts,
		// and offers no all-files option.
		JFileChooser chooser = new JFileChooser(".");
		String choosertitle = null;
		String filenameOut = null;
		chooser.setName("Saving a .cnf file");
		chooser.setApproveButtonMnemonic('s');
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileView(new CoedFileView());
		chooser.setFileFilter(new EGeneFilesFilter());

		int result = chooser.showSaveDialog(view);

		if (result == JFileChooser.APPROVE_OPTION) {
			filenameOut = chooser.getSelectedFile().getParent();
			choosertitle = chooser.getSelectedFile().getName();
			// The extension is appended when it is missing: run becomes run.cnf, while run.cnf
			// stays unchanged.
			if(!choosertitle.endsWith(".cnf")){
				choosertitle = choosertitle+".cnf";
			}
			
			// This check comes after the dialog, so an incomplete pipeline is reported only once a
			// file has been chosen.
			if(model.getDocManager().getCurrentDocument().getFirstComponent() == null){
				JOptionPane.showMessageDialog(view, "Your pipeline is not complete.\n" +
						"Please, choose a component as the first process and try again.");
				view.setStatus("Action canceled.");
				return;
			}
			
			File tempFile = new File(filenameOut+"/"+choosertitle);
			if (tempFile.exists()) {
				// OK_OPTION has the same value as YES_OPTION, so only Yes overwrites; No, or
				// closing the dialog, cancels.
				if (JOptionPane.showConfirmDialog(view,
						"The file you choose already exists." +
						"Do you want to override this file?", "REALLY ?",
						JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION )
				{
					view.setStatus("Action canceled.");
					return;
				}
			}
			try {
				// Directory and file name are passed separately, and a failure is reported in the
				// status bar.
				model.getDocManager().saveAsEGeneDocument(filenameOut, choosertitle);
				view.setStatus("The document " + filenameOut + "/" + choosertitle + " was saved");
			} catch (Exception e) {
				view.setStatus("Cant save document "+ e.getMessage());
			}
		}else if(result == JFileChooser.CANCEL_OPTION){
			view.setStatus("Cancel button clicked.");
			return;
		}
	}
}
