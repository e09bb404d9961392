/*
 * Menu action that saves the current document under a name and format the user picks.
 * actionPerformed shows a save chooser with two filters and a custom file view. The filter still
 * selected when the dialog closes decides the format, the suffix that is added and which private
 * helper runs. saveCoedFile writes through saveAsDocument and saveEGeneFile through
 * saveAsEGeneDocument. Both ask before overwriting an existing file and report the result in the
 * status bar.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.utils.CoedFileView;
import br.usp.ime.coed.utils.CoedFilesFilter;
import br.usp.ime.coed.utils.EGeneFilesFilter;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Accao elemento do menu para salvar o documento corrente
 * com outro nome
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class SaveAsFileAction extends FormattedAction {
  /**
   * Componente principal da vista da aplicacao
   */
  ApplicationView view;
  
  /**
   * Constructor que inicializa os componentes basicos da accao
   * @param view vista principal 
   */
  public SaveAsFileAction(ApplicationView view) {
    // Unlike the other file actions here, this one is built without an icon path.
    super("Save As", 'a');
    this.view = view;
  }

  /**
   * Metodo que executa a operacao para salvar o documento corrente
   * com outro nome
   * @param e evento que provoco a accao
   */			
  public void actionPerformed(ActionEvent e){
    
    ApplicationModel tmp = view.getApplicationModel();
    
    view.setStatus("Saving the document ...");
    
    JFileChooser chooser = new JFileChooser(".");
    String fileName = null;
    String dirName = null; 
    chooser.setName("Saving the document...");
    chooser.setApproveButtonMnemonic('s');
    chooser.setAcceptAllFileFilterUsed(false);
	chooser.setFileView(new CoedFileView());
	// The filters are kept in locals so the selected one can be matched by reference after the
	// dialog closes.
	CoedFilesFilter filter1 = new CoedFilesFilter();
	EGeneFilesFilter filter2 = new EGeneFilesFilter();
	chooser.addChoosableFileFilter(filter1);
	chooser.addChoosableFileFilter(filter2);
    int button = chooser.showSaveDialog(view);
    if(button == JFileChooser.APPROVE_OPTION) {
        dirName = chooser.getSelectedFile().getParent();
        fileName = chooser.getSelectedFile().getName();
		// The suffix is added only when it is missing. For example, under the first filter "run"
		// becomes "run.gen", while "run.cnf" becomes "run.cnf.gen".
		if(chooser.getFileFilter() == filter1) {
			if(!fileName.endsWith(".gen"))
				fileName = fileName + ".gen";
			saveCoedFile(tmp, fileName, dirName);
		} else if(chooser.getFileFilter() == filter2) {
			if(!fileName.endsWith(".cnf"))
				fileName = fileName + ".cnf";
			saveEGeneFile(tmp, fileName, dirName);
		}
    }else if(button == JFileChooser.CANCEL_OPTION) {
        view.setStatus("Cancel button clicked.");
        return;
    }
  }

	private void saveEGeneFile(ApplicationModel tmp, String fileName, String dirName) {
		// An eGene save needs a first component set on the document. Without one the user is told,
		// and nothing is written.
		if(tmp.getDocManager().getCurrentDocument().getFirstComponent() == null) {
			JOptionPane.showMessageDialog(view,"Your pipeline is not complete.\nPlease, choose a component as the first process and try again.");
			view.setStatus("Action canceled.");
			return;
		}
		File f = new File(dirName+"/"+fileName);
		if(f.exists()) { 
			if(JOptionPane.showConfirmDialog(view, "The file you choose already exists." +
			  	"Do you want to override this file?", "REALLY ?",  JOptionPane.YES_NO_OPTION) 
				  != JOptionPane.YES_OPTION) {
						  
				view.setStatus("Action canceled.");
				return;
			}
		}
		try {
			tmp.getDocManager().saveAsEGeneDocument(dirName, fileName);
			view.setStatus("The document " + dirName + "/" + fileName + " was saved");
		} catch(Exception ex){
	  		view.setStatus("Cant save document " + ex.getMessage());
		}
	}
	
	private void saveCoedFile(ApplicationModel tmp, String fileName, String dirName) {
		File f = new File(dirName+"/"+fileName);
		if(f.exists()) { 
			if(JOptionPane.showConfirmDialog(view, "The file you choose already exists." +
			  	"Do you want to override this file?", "REALLY ?",  JOptionPane.YES_NO_OPTION) 
				  != JOptionPane.YES_OPTION) {
						  
				view.setStatus("Action canceled.");
				return;
			}
		}
		// This check comes after the overwrite prompt, so a user can confirm the overwrite and
		// still be stopped here. Only the bare file name is compared, not the directory.
		if(tmp.getDocManager().containsDocument(fileName)) {
			JOptionPane.showMessageDialog(view, "A file " +
			 "with the same name is already open, you need to close it first.");
			view.setStatus("Action canceled.");
			return;
		}
		try { 
			tmp.getDocManager().saveAsDocument(dirName, fileName);
	   		view.setStatus("The document " + dirName + "/" + fileName + " was saved");
		}catch(Exception ex){
			// Any exception from the save ends up as a status message and is not rethrown.
			view.setStatus("Cant save document " + ex.getMessage());
		}
	}
}
