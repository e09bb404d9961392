/*
 * Holds fixed program colors; the selection and pipe getters both return the same darkened color.
 */
package br.usp.ime.coed;

import java.awt.Color;

public class ProgramColors {
	private static final Color ANIMATION_COLOR = new Color(104, 158, 250);
	private static final Color DEFAULT_COLOR = new Color(20, 100, 255).darker();
	
	public static Color getAnimationColor() {
		return ANIMATION_COLOR;
	}

	public static Color getSelectionColor() {
		return DEFAULT_COLOR;
	}

	public static Color getPipeColor() {
		return DEFAULT_COLOR;
	}
}
