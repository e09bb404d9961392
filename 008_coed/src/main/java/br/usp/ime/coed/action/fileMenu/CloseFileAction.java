package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CloseFileAction extends FormattedAction{

	ApplicationView view;
	
	public CloseFileAction(ApplicationView view){
		super("Close", 'c',Main.getInstance().getEgeneDir()+"/images/file/close.gif");
		this.view = view;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		CoedDocument activeDocument = view.getTabPane().getSelectedDocument();
		// Defaults to NO_OPTION, so an unmodified document closes without a prompt.
		int result = JOptionPane.NO_OPTION;
		if (activeDocument.modified()) {
			result = JOptionPane.showConfirmDialog(view,
					"Do you wanto to save alterations?", "SAVE "+activeDocument.getName()+"?",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE

			);
		}
		// Yes saves first; a failed save is reported in the status bar, and the document is kept
		// open. Cancel, or closing the prompt, keeps it open too.
		if(result == JOptionPane.YES_OPTION){
			try {
				view.getApplicationModel().getDocManager().saveDocument();
			} catch (Exception e) {
				view.setStatus(e.getMessage());
				return;
			}
		}else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION){
			return;
		}
		
		view.getApplicationModel().getDocManager().closeDocument();

	}

}
