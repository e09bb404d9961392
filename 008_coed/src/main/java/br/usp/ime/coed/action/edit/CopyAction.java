/*
 * Copies the model components behind the selected icons of the current pane into the application's
 * transfer area, and enables Paste when anything was copied.
 */
package br.usp.ime.coed.action.edit;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.ApplicationModel;
import br.usp.ime.coed.model.TransferAreaManager;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;

public class CopyAction extends FormattedAction{

	ApplicationView view;
	
	public CopyAction(ApplicationView view){
		super("Copy", 'c',Main.getInstance().getEgeneDir()+
				"/images/edit/copy.gif");
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent arg0) {

		ApplicationModel model = view.getApplicationModel();
		TransferAreaManager transferAreaManager = model.getTransferAreaManager();
		
		// The components are collected in a set, so equal components are passed only once.
		HashSet components = new HashSet();
		
		Iterator<GraphicalIconElement> iterator = view.getTabPane().getSelectedGraphicPane()
					.getSelection().getSelectedElements().iterator();
		while(iterator.hasNext()){
			GraphicalIconElement gie = (GraphicalIconElement)iterator.next();
			components.add(gie.getComponent());
		}
		// Copy is called even when the selection is empty. Paste is only ever enabled here, never
		// disabled, so after copying nothing it keeps its earlier state.
		transferAreaManager.copy(components);
		if(components.size() > 0){
			view.getEditMenuActions().getPaste().setEnabled(true);
		}
		

	}

}
