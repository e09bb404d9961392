package br.usp.ime.coed.action.iconElement;

import br.usp.ime.coed.ReadEgeneConfiguration;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;
import br.usp.ime.coed.view.IconValuesForm;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Accao elemento do menu para alterar as informacoes de uma
 * GraphicalIconElement.
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class ChangeValuesAction extends FormattedAction {
  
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
  public ChangeValuesAction(ApplicationView view) {
    super("Change values", "c");
    this.view = view;
  }

  /**
   * Metodo que executa a operacao para alterar as informacoes de uma
   * GraphicalIconElement.
   * @param e evento que provoco a accao
   */
  public void actionPerformed(ActionEvent e){
	// The icon must be set through setIcon before this runs. The type is compared by reference
	// with the null type from the configuration singleton. For that type the form is never opened.
	if(icon.getComponent().getType() == ReadEgeneConfiguration.getInstance().getNullType()) {
		JOptionPane.showMessageDialog(view,"Invalid component type, delete it and put a valid one.");
		view.setStatus("Action canceled. Invalid component type, delete it and put a valid one.");
		return;
	}
    // The form is created only for its effect, and no reference to it is kept.
    new IconValuesForm(icon,view);
  } 
  
  /**
   * Funcao que seta o elemento grafico em que a acao sera realizada
   * @param icon elemento grafico que recebera a acao
   */
  public void setIcon(GraphicalIconElement icon){
    // This is called before the action fires, so that the action works on the element that invoked
    // it.
    this.icon = icon;
  }
}
