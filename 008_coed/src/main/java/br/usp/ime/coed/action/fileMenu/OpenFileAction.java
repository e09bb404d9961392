/*
 * Menu action that lets the user pick a file and opens it through the application model's document
 * manager. The constructor registers the label, mnemonic and an icon path built from the
 * application directory. actionPerformed shows a chooser offering two filters, then chooses a
 * loader by file suffix: .gen goes to openDocument and .cnf to openEGeneDocument. After a
 * successful open, the care-taker of the current document is told it is active, and each outcome
 * is reported in the status bar.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.utils.CoedFilesFilter;
import br.usp.ime.coed.utils.EGeneFilesFilter;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

/**
 * Accao elemento do menu para abrir um documento
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */
public class OpenFileAction extends FormattedAction {
  /**
   * Componente principal da vista da aplicacao
   */
  ApplicationView view;

  /**
   * Constructor que inicializa os componentes basicos da accao
   * @param view vista principal
   */
  public OpenFileAction(ApplicationView view) {
    super("Open", 'o', Main.getInstance().getEgeneDir()+"/images/file/open.gif");
    this.view = view;
  }

  /**
   * Metodo que executa a operacao para abrir um documento
   * @param e evento que provoco a accao
   */
  public void actionPerformed(ActionEvent e) {
    ApplicationModel tmp = view.getApplicationModel();
    view.setStatus("Opening a document ...");
    JFileChooser chooser = new JFileChooser(".");
    String fileName = null;
    String dirName = null;
    chooser.setName("Opening a document...");
    chooser.setApproveButtonMnemonic('o');
    chooser.setAcceptAllFileFilterUsed(false);
    // With the accept-all filter turned off, only these two filters are offered in the chooser.
    chooser.addChoosableFileFilter(new EGeneFilesFilter());
	chooser.addChoosableFileFilter(new CoedFilesFilter());

    int button = chooser.showOpenDialog(view);
    if(button == JFileChooser.APPROVE_OPTION) {
        dirName = chooser.getSelectedFile().getParent();
        fileName = chooser.getSelectedFile().getName();
    }else if(button == JFileChooser.CANCEL_OPTION) {
        view.setStatus("Cancel button clicked.");
        return;
    }

	// The suffix, not the filter that was selected, picks the loader. A name ending in neither
	// .gen nor .cnf opens nothing and sets no status.
	if(fileName.endsWith(".gen")) {
		try {
			tmp.getDocManager().openDocument(dirName, fileName);
			// The care-taker is looked up for whatever document is current once the open call has
			// returned.
			tmp.getDocManager().getDocumentCareTaker(tmp.getDocManager().getCurrentDocument()).notifyActive();
			view.setStatus("The document " + dirName + "/" + fileName + " was opened");
		} catch(Exception ex) {
			view.setStatus("Cant open document, " + ex.getMessage());
		}
	} else if(fileName.endsWith(".cnf")) {
		try {
			tmp.getDocManager().openEGeneDocument(dirName, fileName);
			tmp.getDocManager().getDocumentCareTaker(tmp.getDocManager().getCurrentDocument()).notifyActive();
			view.setStatus("The egene configuration " + dirName + "/" + fileName + " was opened");
		} catch(Exception ex) {
			ex.printStackTrace();
			view.setStatus("Cant open document, " + ex.getMessage());
		}
		// This line is outside the try, so the current document is marked not saved whether or not
		// the open threw.
		tmp.getDocManager().getCurrentDocument().setNotSaved(true);
	} 

  }
}
