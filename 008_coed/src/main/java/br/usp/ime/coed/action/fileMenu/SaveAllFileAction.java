package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;

import java.awt.event.ActionEvent;

/**
 * Accao elemento do menu para salvar todos os documento
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class SaveAllFileAction extends FormattedAction {
  
  /**
   * Constructor que inicializa os componentes basicos da accao
   */
  public SaveAllFileAction() {
        // Only the label, mnemonic and icon are set here. The handler below is empty, so
        // triggering this entry changes nothing.
        super("Save All", 'e', Main.getInstance().getEgeneDir()+"/images/file/saveAll.gif");
  }


  /**
   * Nao faz nada.
   * @param e evento que provoco a accao
   */
  public void actionPerformed(ActionEvent e){
  } 
}
