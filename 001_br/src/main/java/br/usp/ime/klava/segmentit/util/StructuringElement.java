package br.usp.ime.klava.segmentit.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Different types of Structuring Elements, with different shapes and dimensions.
 */
public enum StructuringElement {
	/**
	 * Each constant carries its side length; all sides are odd, so every square has a single
	 * center pixel.
	 */
	SQUARE_3x3   (3),
	SQUARE_5x5   (5),
	SQUARE_7x7   (7),
	SQUARE_9x9   (9),
	SQUARE_11x11(11);

	private int side;

	StructuringElement(int n) { side = n; }

	public int getSide() { return side; }

	/**
	 * @return The description of the type of the structuring element
	 */
	@Override
	public String toString() {
		return side + "x" + side;
	}

	/**
	 * Create a window to ask the user which Structuring Element must be used
	 * @param parent Parent component of the window that will be created
	 * @param title Window title
	 * @return The chosen Structuring Element or <code>null</code> if the user
	 *         has canceled the action.
	 */
	public static StructuringElement select(Component parent, String title) {
		// Ask for the type Structuring Element to use
		Object[] ses = {SQUARE_3x3,SQUARE_5x5,SQUARE_7x7,SQUARE_9x9,SQUARE_11x11};
		// The dialog returns null on cancel or close, which the cast passes through; otherwise it
		// returns the chosen entry from ses.
		StructuringElement se = (StructuringElement) JOptionPane.showInputDialog(
				parent, "Escolha o tamanho do elemento estruturante", title,
				JOptionPane.PLAIN_MESSAGE, null, ses, SQUARE_3x3);

		return se;
	}
}
