package br.usp.ime.coed.action.iconElement;

import br.usp.ime.coed.action.FormattedAction;
import br.usp.ime.coed.model.Component;
import br.usp.ime.coed.view.ApplicationView;
import br.usp.ime.coed.view.GraphicalIconElement;

import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SetPositionAction extends FormattedAction {
	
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
	public SetPositionAction(ApplicationView view) {
		super("Set position", "p");
		this.view = view;
	}

	/**
	 * Metodo que pede ao usuario as coordenadas x e y e altera
	 * a posicao do componente.
	 * @param e evento que provoco a accao
	 */
	public void actionPerformed(ActionEvent e){
		// The icon must be set through setIcon before this runs.
		Component comp= icon.getComponent();
      
		Box box = Box.createHorizontalBox();
		Box box1 = Box.createHorizontalBox();
		box.add(new JLabel("x: "));
		JTextField fieldX = new JTextField();
		box.add(fieldX);
		// Both fields start with the current coordinates, so pressing OK without edits keeps the
		// same position.
		fieldX.setText(""+comp.getX());
		box1.add(new JLabel("y: "));
		JTextField fieldY = new JTextField();
		box1.add(fieldY);
		fieldY.setText(""+comp.getY());
      
		Box vertical = Box.createVerticalBox();
		vertical.add(box);
		vertical.add(box1);
      
		// OK and Cancel are shown. Closing the window returns -1 and is treated as cancel too.
		int result = JOptionPane.showOptionDialog(view,
			vertical, "Set position",
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE, 
			null, null, null);

		if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
			return;
		
		try {
			// State is saved before parsing, so a bad entry still leaves a saved state. Both
			// values are parsed before setPosition runs: "3.5" is accepted, while "3,5" throws,
			// and x is not changed either.
			view.getApplicationModel().getDocManager().saveCurrentDocumentState();
			comp.setPosition(Double.parseDouble(fieldX.getText()),
				Double.parseDouble(fieldY.getText()));
		} catch(NumberFormatException ex) {
			JOptionPane.showMessageDialog(view, "Value not recognized.\nYou should digit a number in the x and y fields.","ERROR",JOptionPane.ERROR_MESSAGE);
		}
    }
	
	
	/**
 * Funcao que seta o elemento grafico em que a acao sera realizada
 * @param icon elemento grafico que recebera a acao
 */
	public void setIcon(GraphicalIconElement icon) {
		this.icon = icon;
	}
	
}
