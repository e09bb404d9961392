package br.usp.ime.coed.action.iconElement;

import br.usp.ime.coed.DEFSupport.DrawingElement;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.model.Component;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * Accao elemento do menu para remover os canos internos
 * entre os elementos selecionados de um documento
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class DeletePipelinesAction extends FormattedAction {

  /**
   * Componente principal da vista da aplicacao
   */
  ApplicationView view;

  /**
   * Elemento grafico no qual a acao sera realizada
   */
  DrawingElement icon;

  /**
   * Constructor que inicializa os componentes basicos da accao
   * @param view vista principal 
   */
  public DeletePipelinesAction(ApplicationView view) {
    super("Delete internal pipelines", "p");
    this.view = view;
  }

  /**
   * Metodo que remove os canos de saida dos componentes selecionados
   * cujos componentes seguintes tambem estao todos selecionados
   * @param e evento que provoco a accao
   */
  public void actionPerformed(ActionEvent e){
	CoedDocumentManager docManager = view.getApplicationModel().getDocManager();
	CoedDocument document = docManager.getCurrentDocument();
	Set<GraphicalIconElement> elements = view.getTabPane().getSelectedGraphicPane().getSelection().getSelectedElements();
	// Collecting the components into a set merges duplicates and gives the membership checks used
	// below.
	Set<Component> set = new HashSet<Component>();
    // State is saved once, before any flag is cleared or any pipe is removed.
    docManager.saveCurrentDocumentState();

	for(GraphicalIconElement elem : elements) {
		// Each component is deselected as it is collected, even if none of its pipes is removed
		// later.
		elem.getComponent().isSelected(false);
		set.add(elem.getComponent());
	}
		
	for(Component comp : set) {
		// Outgoing pipes are removed only when every next component is also selected. With A->B,
		// A->C and only A and B selected, A keeps both pipes. A component with no next components
		// passes this check.
		if(set.containsAll(comp.getNextComponents()))
			document.removeOutcomePipe(comp);
	}
  }

  /**
   * Funcao que seta o elemento grafico em que a acao sera realizada
   * @param icon elemento grafico que recebera a acao
   */
	public void setIcon(DrawingElement icon) {
		this.icon = icon;
  }
}
