/*
 * Creates the File menu actions for one view, lays them out on a menu or toolbar, and switches
 * groups of them on or off together. setInitialActionEnable covers new, open, import and exit.
 * setDepedentEnable covers save, save as and close. setAllEnable covers seven actions but not
 * import.
 */
package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.view.ApplicationView;

import javax.swing.JMenu;
import javax.swing.JToolBar;

public class FileMenuActions {
		
		private FormattedAction newAction;
		private FormattedAction openAction;
		private FormattedAction importEGeneAction;
		private FormattedAction exportEGeneAction;
		private FormattedAction saveAction;
		private FormattedAction saveAllAction;
		private FormattedAction saveAsAction;
		private FormattedAction closeAction;
		private FormattedAction closeAllAction;
		private FormattedAction exitAction;
		
		public FileMenuActions(ApplicationModel model, ApplicationView view){
			importEGeneAction = new ImportEGeneConfigurationAction(view);
			exportEGeneAction = new ExportEGeneConfigurationAction(view);
			newAction = new NewFileAction(view);
			openAction = new OpenFileAction(view);
			saveAction = new SaveFileAction(view);
			saveAsAction = new SaveAsFileAction(view);
			closeAction = new CloseFileAction(view);
			exitAction = new ExitAction(view);
			
			// Save and Save As start disabled until setDepedentEnable or setAllEnable turns them
			// on.
			saveAction.setEnabled(false);
			saveAsAction.setEnabled(false);
			
		}
		
		/**
		 * Menu order is new, open, save and save as, import and export, close, then exit, with
		 * each group after a separator.
		 */
		public void addTo(JMenu menu){
			newAction.addTo(menu);
			menu.addSeparator();
			openAction.addTo(menu);
			menu.addSeparator();
			saveAction.addTo(menu);
			saveAsAction.addTo(menu);
			menu.addSeparator();
			importEGeneAction.addTo(menu);
			exportEGeneAction.addTo(menu);
			menu.addSeparator();
			closeAction.addTo(menu);
			
			menu.addSeparator();
			exitAction.addTo(menu);
		}
		
		/**
		 * The toolbar carries only new, open, save and close.
		 */
		public void addTo(JToolBar bar){
			newAction.addTo(bar);
			openAction.addTo(bar);
			saveAction.addTo(bar);
			closeAction.addTo(bar);
		}
		
		/**
		 * Export belongs to neither this group nor the initial one; only setAllEnable changes it.
		 */
		public void setDepedentEnable(boolean b) {
			saveAction.setEnabled(b);
			saveAsAction.setEnabled(b);
			closeAction.setEnabled(b);
		}

		public void setInitialActionEnable(boolean b) {
			newAction.setEnabled(b);
			importEGeneAction.setEnabled(b);
			exitAction.setEnabled(b);
			openAction.setEnabled(b);
		}

		/**
		 * Import is left untouched here; setInitialActionEnable is the only method that changes
		 * it.
		 */
		public void setAllEnable(boolean b) {
			newAction.setEnabled(b);
			openAction.setEnabled(b);
			exportEGeneAction.setEnabled(b);
			saveAction.setEnabled(b);
			saveAsAction.setEnabled(b);
			closeAction.setEnabled(b);
			exitAction.setEnabled(b);
		}

		public FormattedAction getCloseAction() {
			return closeAction;
		}

		public FormattedAction getCloseAllAction() {
			return closeAllAction;
		}

		public FormattedAction getExitAction() {
			return exitAction;
		}

		public FormattedAction getNewAction() {
			return newAction;
		}

		public FormattedAction getOpenAction() {
			return openAction;
		}

		public FormattedAction getSaveAction() {
			return saveAction;
		}

		public FormattedAction getSaveAllAction() {
			return saveAllAction;
		}

		public FormattedAction getSaveAsAction() {
			return saveAsAction;
		}

		
		/**
		 * Lets code holding this object enable or disable the export action on its own.
		 */
		public FormattedAction getExportEGeneAction() {
			return exportEGeneAction;
		}


}
