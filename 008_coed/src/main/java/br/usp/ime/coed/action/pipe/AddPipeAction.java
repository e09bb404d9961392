/*
 * Puts the selected graphic pane into pipe-creation mode. It swaps the pane's pointer behaviour
 * for a CreatePipeBehaviour, tells the user how to cancel and disables all actions until that
 * behaviour finishes.
 */
package br.usp.ime.coed.action.pipe;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.behaviour.CreatePipeBehaviour;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicPane;

import java.awt.event.ActionEvent;

public class AddPipeAction extends FormattedAction{
    ApplicationModel model; 
    ApplicationView view;
    
    public AddPipeAction(ApplicationModel model,ApplicationView view){
        super("Add pipe", 'a', Main.getInstance().getEgeneDir()+"/images/addPipe_button.gif");
        this.model=model;
        this.view=view;

    }
    public void actionPerformed(ActionEvent e) {
        try{
            GraphicPane gp=view.getTabPane().getSelectedGraphicPane();
            // The new behaviour also sets the hover highlight and disables actions in its own
            // constructor, so it takes effect as soon as it is installed.
            gp.getDrawingElementFinder().setDEFBehaviour(new CreatePipeBehaviour(view,gp),true); 
            view.setStatus("use right mouse button to cancel this action.");
            view.setAllActionEnable(false);
        }catch(IllegalAccessError iae){
            view.setStatus(iae.getMessage());
        }

    }    
}
