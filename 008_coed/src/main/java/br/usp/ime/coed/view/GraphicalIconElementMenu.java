package br.usp.ime.coed.view;

import br.usp.ime.coed.DEFSupport.DrawingElement;
import br.usp.ime.coed.action.iconElement.ChangeValuesAction;
import br.usp.ime.coed.action.iconElement.ChooseAsFirstComponent;
import br.usp.ime.coed.action.iconElement.DeleteDrawingIconElementAction;
import br.usp.ime.coed.action.iconElement.DeleteIncomingPipesAction;
import br.usp.ime.coed.action.iconElement.DeleteOutcomesPipesAction;
import br.usp.ime.coed.action.iconElement.SetPositionAction;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;

/**
 * Graphical menu for component.
 * 
 */
public class GraphicalIconElementMenu extends JPopupMenu{
  /** Application view */
  private ApplicationView view;

  /** Component of this item menu */
  private GraphicalIconElement element;

  /** Action to Set Position */
  private SetPositionAction positionAction;

  /** Action to change the component values*/
  private ChangeValuesAction changeValuesAction;

  /** Action to delete the selected component*/
  private DeleteDrawingIconElementAction deleteIconAction;

  /** Action to delete the incoming pipes of a component*/
  private DeleteIncomingPipesAction deleteIncoming;

  /** Action to delete the outcoming pipes of a component*/
  private DeleteOutcomesPipesAction deleteOutcoming;

  /** Action to choose the "Start Pipeline"*/
  private ChooseAsFirstComponent chooseAsFirstComponent;

  /** CheckBoxMenu to show the pipeline name on the canvas*/
  private JCheckBox showPipelineName;

  /** Instance of this class */
  private static GraphicalIconElementMenu instance = null;

  /**
   * Return instance of this class
   * 
   * @param view
   * @param element
   * @return GraphicalIconElementMenu
  */
  public static GraphicalIconElementMenu getInstance(ApplicationView view,DrawingElement element){
    // One menu is shared by all elements. Only the first call's view is stored in the menu and its
    // actions. Later calls use the given view only to sync the pipeline-name setting below.
    if (instance == null) instance = new GraphicalIconElementMenu(view);

    // The instance is reused, so every action is retargeted to the element about to be shown.
    instance.setDrawingElement(element);

    // Reapplies the checkbox state to the pane selected now. A pane switched to since the last
    // toggle then shows the same setting.
    if(instance.getShowPipelineName().isSelected())
      (view.getTabPane().getSelectedGraphicPane()).showPipelineName(true);
    else
      (view.getTabPane().getSelectedGraphicPane()).showPipelineName(false);
    return instance;
  }

  /**
   * Set drawing element
   * 
   * @param element
   */
  public void setDrawingElement(DrawingElement element){
    // The element must be a GraphicalIconElement, or this cast throws ClassCastException.
    this.element = (GraphicalIconElement)element;

    chooseAsFirstComponent.setIcon(this.element);
    positionAction.setIcon(this.element);
    changeValuesAction.setIcon(this.element);
    deleteIconAction.setIcon(this.element);
    deleteIncoming.setIcon(this.element);
    deleteOutcoming.setIcon(this.element);
  }

  /**
   * Constructor of this class.
   * 
   * @param view
   */
  public GraphicalIconElementMenu(ApplicationView view){
    super();
    this.view = view;
    createMenuItens();
  }

  /**
   * Creates menu itens.
   */
  private void createMenuItens(){
    showPipelineName = new JCheckBox("Show pipeline name");

    //---------------- [start] Configure classes of this menu ----------------
    positionAction       = new SetPositionAction(view);
    changeValuesAction   = new ChangeValuesAction(view);
    deleteIconAction     = new DeleteDrawingIconElementAction(view);
    deleteIncoming       = new DeleteIncomingPipesAction(view);
    deleteOutcoming      = new DeleteOutcomesPipesAction(view);
    chooseAsFirstComponent = new ChooseAsFirstComponent(view);

    //---------------- [start] Adding menu items ----------------
    chooseAsFirstComponent.addTo(this);
    this.addSeparator();
    positionAction.addTo(this);
    changeValuesAction.addTo(this);
    this.addSeparator();
    deleteIconAction.addTo(this);
    deleteIncoming.addTo(this);
    deleteOutcoming.addTo(this);
    this.addSeparator();
    this.add(showPipelineName);

    showPipelineName.addItemListener(new ItemListener(){
      public void itemStateChanged(ItemEvent event){
        // A toggle applies to whichever pane is selected when it happens.
        if(event.getItemSelectable()==showPipelineName){
          if(showPipelineName.isSelected())
            (view.getTabPane().getSelectedGraphicPane()).showPipelineName(true);
          else
            (view.getTabPane().getSelectedGraphicPane()).showPipelineName(false);
        }
        
      }
    });
  }

  /**
   * Affects all six actions. The pipeline-name checkbox is left unchanged.
   */
  public void setAllActionsEnable(boolean value){
    positionAction.setEnabled(value);
    changeValuesAction.setEnabled(value);
    deleteIconAction.setEnabled(value);
    deleteIncoming.setEnabled(value);
    deleteOutcoming.setEnabled(value);

    chooseAsFirstComponent.setEnabled(value);
  }
  /**
   * Changes only the position action, leaving the others as they are.
   */
  public void setSetPositionActionEnable(boolean value){
    positionAction.setEnabled(value);
  }


	/**
	 * @return showPipelineName
	 */
	public JCheckBox getShowPipelineName() {
		return showPipelineName;
	}

	/**
	 * @param showPipelineName
	 */
	public void setShowPipelineName(JCheckBox showPipelineName) {
		this.showPipelineName = showPipelineName;
	}

}
