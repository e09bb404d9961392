package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.utils.CoedFilesFilter;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Accao elemento do menu para criar um novo documento
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class NewFileAction extends FormattedAction {
	/**
	 * Componente principal da vista da aplicacao
	 */
	ApplicationView view;

	/**
	 * Constructor que inicializa os componentes basicos da accao
	 * @param view vista principal
	 */
	public NewFileAction(ApplicationView view) {
		
		// The label, mnemonic and icon are set here; the icon path is built under the directory
		// returned by Main's singleton.
		super("New", 'n', Main.getInstance().getEgeneDir()+"/images/file/new.gif");
		this.view = view;
	}

	/**
	 * Metodo que executa a operacao para criar um novo documento
	 * @param e evento que provoco a accao
	 */
	public void actionPerformed(ActionEvent e) {
		ApplicationModel tmp = view.getApplicationModel();
		view.setStatus("Creating new document ...");
		
		JFileChooser chooser = new JFileChooser(".");
		String fileName = null;
		String dirName = null;
		chooser.setName("Creating a new document...");
		chooser.setApproveButtonMnemonic('n');
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new CoedFilesFilter());

		int button = chooser.showDialog(view, "New");
		if (button == JFileChooser.APPROVE_OPTION) {
			dirName = chooser.getSelectedFile().getParent();
			fileName = chooser.getSelectedFile().getName();
			// The extension is appended only when it is missing, so "a" becomes "a.gen" and
			// "a.gen" stays as it is. The existence check below uses this final name.
			if (!fileName.endsWith(".gen"))
				fileName = fileName + ".gen";
			File f = new File(dirName + "/" + fileName);
			// Confirmation is asked only when the file already exists. Any answer other than yes
			// stops before the document manager is touched.
			if (f.exists() && JOptionPane.showConfirmDialog(view, "The file you choose already exists." + "Do you want to override this file?", "REALLY ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {

				view.setStatus("Action canceled.");
				return;
			}

			CoedDocumentManager docManager = tmp.getDocManager();
			// An IllegalStateException from newDocument only puts its message in the status bar.
			// The lines after the try block are then skipped.
			try {
				docManager.newDocument(dirName, fileName);
			} catch (IllegalStateException e0) {
				view.setStatus(e0.getMessage());
				return;
			}

			view.setStatus("Document " + tmp.getDocManager().getCurrentDocument().getName() + " was created !");

		} else if (button == JFileChooser.CANCEL_OPTION) {
			view.setStatus("Cancel button clicked.");
			return;
		} else {
			view.setStatus("Duh .");
		}

	}
}
