/*
 * Provides the right-click menu for a multiple selection, with items that delete the selected
 * icons or the pipelines. getInstance creates one shared instance on first use. Each call points
 * both delete actions at the element that was just clicked.
 */
package br.usp.ime.coed.view;

import br.usp.ime.coed.DEFSupport.DrawingElement;
import br.usp.ime.coed.DEFSupport.DrawingElementSelection;
import br.usp.ime.coed.action.iconElement.DeleteDrawingIconElementAction;
import br.usp.ime.coed.action.iconElement.DeletePipelinesAction;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;

/**
 * The contextual menu of elements that are multiple selected or a pipeline
 * component.
 */
public class DrawingElementSelectionMenu extends JPopupMenu {

    private ApplicationView view;

    private DrawingElementSelection element;
    private DeleteDrawingIconElementAction deleteIconAction;
    private DeletePipelinesAction deletePipelinesAction;
    private JCheckBox showPipelineName;

    private static DrawingElementSelectionMenu instance = null;
    
    /**
     * The view passed on later calls is ignored; only the view from the first call is kept.
     */
    public static DrawingElementSelectionMenu getInstance(ApplicationView view,
                                                          DrawingElement element) {
        if (instance == null) {
            instance = new DrawingElementSelectionMenu(view);
        }
        instance.setDrawingElement(element);
        return instance;
    }
    
    public void setDrawingElement( DrawingElement element ) {
        // Any element that is not a DrawingElementSelection causes a ClassCastException.
        // GraphicPane calls this only for that type.
        this.element = (DrawingElementSelection) element;
        deletePipelinesAction.setIcon(this.element);
        deleteIconAction.setIcon(this.element);
    }
    
    public DrawingElementSelectionMenu(ApplicationView view) {
        super();
        this.view = view;
        createMenuItens();
    }

	/**
	 * The icon delete item is added before the pipelines item, so it appears first in the menu.
	 */
	private void createMenuItens() {
        deletePipelinesAction = new DeletePipelinesAction(view);
        
        deleteIconAction = new DeleteDrawingIconElementAction(view);
        deleteIconAction.addTo(this);

		deletePipelinesAction.addTo(this);
    }

	public void setAllActionsEnable(boolean b) {
        deletePipelinesAction.setEnabled(b);
        deleteIconAction.setEnabled(b);
    }
}
