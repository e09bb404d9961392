/*
 * Keeps the enabled state of the application's actions in step with the open documents. The
 * constructor reads every action group from the ApplicationView and disables all of them except
 * the file menu's initial actions. After that, update reacts to notifications. A document manager
 * change switches the actions that need a document according to whether any document is open, then
 * refreshes Save from the current document. A change to a single document only refreshes Save from
 * its modified flag.
 */
package br.usp.ime.coed.view;

import br.usp.ime.coed.action.RunPipelineAction;
import br.usp.ime.coed.action.addMenu.AddAction;
import br.usp.ime.coed.action.edit.EditMenuActions;
import br.usp.ime.coed.action.fileMenu.FileMenuActions;
import br.usp.ime.coed.action.pipe.AddPipeAction;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentManager;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This class is a Observer of the CoedDocuments and the CoedDocumentManager.
 * It's responsable for enable and disabling the actions of the application.
 */
public class ActionsStateManager implements Observer {

    private EditMenuActions editActions;
    private ApplicationView view;
    private FileMenuActions fileActions;
    private AddPipeAction addPipeAction;
    private List addActions;
    private RunPipelineAction runAction;

    public ActionsStateManager(ApplicationView view) {
        super();

        this.view = view;
        this.fileActions = view.getFileMenuActions();
        this.addActions = view.getAddActions();
        this.addPipeAction = view.getAddPipeAction();
        this.editActions = view.getEditMenuActions();
        this.runAction = view.getRunAction();

        addPipeAction.setEnabled(false);
        editActions.setAllEnable(false);
        // Order matters: the blanket disable runs first and setInitialActionEnable(true) second,
        // so the initial file actions end up enabled.
        fileActions.setAllEnable(false);
        fileActions.setInitialActionEnable(true);
        runAction.setEnabled(false);

        setAddActionEnable(false);
    }

    /**
     * This method updates the actions according to the state of the observed
     * document or document manager.
     */
    public void update(Observable obs, Object arg) {
        if (obs instanceof CoedDocument) {
            updateCoedDocument(obs);
        } else if (obs instanceof CoedDocumentManager) {
            CoedDocumentManager manager = ((CoedDocumentManager) obs);
            // With zero documents the actions that need a document are turned off, otherwise they
            // are turned on. Among the edit actions only Select All is re-enabled here;
            // GraphicPane enables Clear, Copy and Cut according to the selection.
            if (manager.getDocuments().size() <= 0) {
                this.fileActions.getSaveAsAction().setEnabled(false);
                this.editActions.setAllEnable(false);
                this.fileActions.getCloseAction().setEnabled(false);
                this.fileActions.getExportEGeneAction().setEnabled(false);
                
                setAddActionEnable(false);
                this.addPipeAction.setEnabled(false);
                this.runAction.setEnabled(false);
            } else {
                this.runAction.setEnabled(true);
                this.fileActions.getCloseAction().setEnabled(true);
                this.fileActions.getExportEGeneAction().setEnabled(true);
                this.fileActions.getSaveAsAction().setEnabled(true);
                this.editActions.getSelectAll().setEnabled(true);
                setAddActionEnable(true);
                this.addPipeAction.setEnabled(true);
            }
            // Runs in both branches. When there is no current document, updateCoedDocument handles
            // the null by disabling Save.
            updateCoedDocument(manager.getCurrentDocument());
        }
    }

    /**
     * Disable the save button when the coeddocument is not modified 
     * @param obs
     */
    private void updateCoedDocument(Observable obs) {
        // Casting null succeeds, so the null check below also covers a manager that has no current
        // document.
        CoedDocument doc = ((CoedDocument) obs);
        if (doc == null) {
            fileActions.getSaveAction().setEnabled(false);
            return;
        }
        if (doc.modified()) {
            fileActions.getSaveAction().setEnabled(true);
        } else {
            fileActions.getSaveAction().setEnabled(false);
        }
    }

    /**
     * This method set all the action to enable or disable.
     * @param b
     */
    public void setAllEnable(boolean b) {
        this.fileActions.setAllEnable(b);
        addPipeAction.setEnabled(b);
        runAction.setEnabled(b);
        setAddActionEnable(b);
    }

	/**
	 * addActions holds the AddAction objects that ApplicationView.createAddMenu builds, one per
	 * component type; the raw List requires the cast.
	 */
	private void setAddActionEnable(boolean b) {
	      Iterator iterator = addActions.iterator();
	
	      AddAction currentAction;
	      while (iterator.hasNext()) {
	          currentAction = (AddAction) iterator.next();
	
	          currentAction.setEnabled(b);
	
	      }
	  }

}
