package br.usp.ime.coed.action.fileMenu;

import br.usp.ime.coed.Main;
import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.CoedDocumentManager;
import br.usp.ime.coed.view.ApplicationView;

import java.awt.event.ActionEvent;

/**
 * Accao elemento do menu para salvar o documento corrente
 *
 * @see br.usp.ime.coed.action.FormattedAction
 */

public class SaveFileAction extends FormattedAction {
  /**
   * Componente principal da vista da aplicacao
   */
  ApplicationView view;

  /**
   * Constructor que inicializa os componentes basicos da accao
   * @param view vista principal 
   */
  public SaveFileAction(ApplicationView view) {
  	super("Save",'s', Main.getInstance().getEgeneDir()+"/images/file/save.gif"); 
  	this.view = view;
  }

	/**
   * Metodo que executa a operacao para salvar o documento corrente
   * @param e evento que provoco a accao
   */  
  public void actionPerformed(ActionEvent e){
    
    // A NullPointerException anywhere in this block is reported as "Nothing to save". Every other
    // exception shows only its message.
    try{
      CoedDocumentManager tmp = view.getApplicationModel().getDocManager();
      tmp.saveDocument();
      // The path and name are read from the current document after saving.
      view.setStatus(
        "Document " + tmp.getCurrentDocument().getPath() + "/" + 
          tmp.getCurrentDocument().getName() + " saved");
    }catch(NullPointerException ex){
      view.setStatus("Nothing to save");
    }catch(Exception ex){
      view.setStatus(ex.getMessage());
    }
  } 
}
