package br.usp.ime.coed.action.iconElement;

import br.usp.ime.coed.DEFSupport.DrawingElement;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * Accao elemento do menu para remover uma GraphicalIconElement
 * (ou os elementos selecionados) do documento
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class DeleteDrawingIconElementAction extends FormattedAction {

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
  public DeleteDrawingIconElementAction(ApplicationView view) {
		super("Delete icon", "d");
		this.view = view;
  }

  /**
   * Metodo que executa a operacao para remover o elemento grafico
   * (ou os elementos selecionados) do documento
   * @param e evento que provoco a accao
   */
  public void actionPerformed(ActionEvent e){
	// One state is saved before any removal, whether a single element or the whole selection is
	// deleted.
	view.getApplicationModel().getDocManager().saveCurrentDocumentState();
	// A GraphicalIconElement removes only its own component. Any other DrawingElement, or a null
	// icon, deletes the whole current selection instead.
	if(icon instanceof GraphicalIconElement)
		view.getApplicationModel().getDocManager().getCurrentDocument().removeComponent(((GraphicalIconElement)icon).getComponent());
	else {
		// The selection is cast without a check, so every selected element is assumed to be a
		// GraphicalIconElement. Each one is deselected before its component is removed.
		for(GraphicalIconElement elem : (Set<GraphicalIconElement>) view.getTabPane().getSelectedGraphicPane().getSelection().getSelectedElements()) {
			elem.getComponent().isSelected(false);
			view.getApplicationModel().getDocManager().getCurrentDocument().removeComponent(elem.getComponent());
		}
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
