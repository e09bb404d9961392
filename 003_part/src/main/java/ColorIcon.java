import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An icon of one colour, used on the colour buttons of the options window. */
class ColorIcon implements Icon {
	private int w, h;
	private Color color;

	ColorIcon(int w, int h, Color color) {
		this.w = w;
		this.h = h;
		this.color = color;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public int getIconWidth() {
		return w;
	}

	public int getIconHeight() {
		return h;
	}
}
