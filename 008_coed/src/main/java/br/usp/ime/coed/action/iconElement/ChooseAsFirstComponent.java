package br.usp.ime.coed.action.iconElement;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.CoedDocument;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ChooseAsFirstComponent extends FormattedAction {
	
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
	public ChooseAsFirstComponent(ApplicationView view) {
		super("Choose as first process", "c");
		this.view = view;
	}

	/**
	 * Metodo que executa a operacao para fazer o componente ser o primeiro
	 * do pipeline, e seta o nome do pipeline.
	 * @param e evento que provoco a accao
	 */
	public void actionPerformed(ActionEvent e){
		// State is saved both before the dialog and after the name is set. A cancelled dialog
		// still leaves the first saved state.
		view.getApplicationModel().getDocManager().saveCurrentDocumentState();
		CoedDocument document = view.getApplicationModel().getDocManager()
			.getCurrentDocument();
      
		Box box = Box.createHorizontalBox();
		box.add(new JLabel("Pipeline name: "));
		JTextField nameField = new JTextField();
		box.add(nameField);
		// Concatenating with "" turns a null pipeline name into the text "null" in the field.
		nameField.setText(""+document.getPipelineName());
      
		Box vertical = Box.createVerticalBox();
		vertical.add(box);
      
		// With null options, the buttons come from the option type, so OK and Cancel are shown.
		int result = JOptionPane.showOptionDialog(view,
			vertical, "Set pipeline name",
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE, 
			null, null, null);

		// Only the OK button continues. Cancel or closing the window (CLOSED_OPTION, -1) stops
		// here.
		if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
			return;
		
		// The name is set before the second state save, and the first component after it.
		document.setPipelineName(nameField.getText());
		view.getApplicationModel().getDocManager().saveCurrentDocumentState();
		document.setFirstComponent(icon.getComponent());
    }
	
	
	/**
 * Funcao que seta o elemento grafico em que a acao sera realizada
 * @param icon elemento grafico que recebera a acao
 */
	public void setIcon(GraphicalIconElement icon) {
		this.icon = icon;
	}
	
}
