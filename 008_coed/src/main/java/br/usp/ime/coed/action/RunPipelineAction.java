/*
 * Starts a run of the current document's pipeline from a toolbar or menu action. It refuses to run
 * when the document has no components or no first component chosen, and reports this in a dialog
 * and in the status bar. Otherwise it opens the run form, passing it a RunPipeline bound to the
 * document.
 */
package br.usp.ime.coed.action;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.utils.RunPipeline;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.RunPipelineForm;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Run the Pipeline which is under work.
 * 
 *  
 */
public class RunPipelineAction extends FormattedAction {

    /**
     * Creates the action for the specified view.
     * 
     * @param view
     */
    public RunPipelineAction(ApplicationView view) {
        super("run pipeline", Main.getInstance().getEgeneDir() + "/images/run_button.gif");
        this.view = view;
    }

    
    public void actionPerformed(ActionEvent e) {
        CoedDocument coedDocument = view.getApplicationModel().getDocManager().getCurrentDocument();
        RunPipeline runPipeline = new RunPipeline();
        runPipeline.setCoedDocument(coedDocument);
        
        // Both checks must pass: at least one component and a chosen first component. Failing
        // either cancels the run before the form is built.
        if (!(coedDocument.getAllComponents().size() > 0) || !(coedDocument.getFirstComponent()!=null)) {
            JOptionPane.showMessageDialog(view,"Your pipeline is not complete.\nPlease, choose a component as the first process and try again.");
            view.setStatus("Action canceled.");
            return;
        }
        RunPipelineForm runPipelineForm = new RunPipelineForm(runPipeline, view);
        runPipelineForm.show();
    }

    
    ApplicationView view;
}
