/*
 * Starts placing a component of one fixed type by giving the selected pane's element finder a
 * CreateIconBehaviour.
 */
package br.usp.ime.coed.action.addMenu;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.behaviour.CreateIconBehaviour;
import br.usp.ime.coed.model.ComponentType;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

public class AddAction extends FormattedAction {
	ComponentType type;
	ApplicationView view;
	
	public AddAction(ComponentType type, ApplicationView view) {
		// The type supplies both the label and the button icon file name.
		super(type.getName(), type.getIconButtonFileName());
		this.type = type;
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try{
			
			
			view.getTabPane().getSelectedGraphicPane().getDrawingElementFinder().
				setDEFBehaviour(new CreateIconBehaviour(view,type),true);
			view.setStatus(" ");
			view.setAllActionEnable(false);
			
		}catch(IllegalAccessError error){
			view.setStatus(error.getMessage());
		}
		
		
	}

}
