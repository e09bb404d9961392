package br.usp.ime.coed.action.iconElement;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;

/**
 * Accao elemento do menu para remover todos os canos de entrada
 * de um elemento de um documento
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class DeleteIncomingPipesAction extends FormattedAction {

  /**
   * Componente principal da vista da aplicacao
   */
  ApplicationView view;

  /**
   * Elemento grafico no qual a acao sera realizada
   */
  GraphicalIconElement icon;

  /**
   * Constructor que inicializa os componentes basicos da accao
   * @param view vista principal 
   */
  public DeleteIncomingPipesAction(ApplicationView view) {
    super("Delete  incoming pipes", "i");
    this.view = view;
  }

  /**
   * Metodo que executa a operacao para remover todos os canos de entrada
   * de um elemento de um documento
   * @param e evento que provoco a accao
   */
  public void actionPerformed(ActionEvent e){
    // The icon must be set through setIcon first. State is saved before the pipes are removed.
    view.getApplicationModel().getDocManager().saveCurrentDocumentState();
		// Only the incoming pipes of this icon's component are removed. The component itself stays
		// in the document.
		view.getApplicationModel().getDocManager().getCurrentDocument().removeIncomePipe(icon.getComponent());
  }

  /**
   * Funcao que seta o elemento grafico em que a acao sera realizada
   * @param icon elemento grafico que recebera a acao
   */
	public void setIcon(GraphicalIconElement icon) {
		this.icon = icon;
  }
}
