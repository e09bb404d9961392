/*
 * Abstract JLabel that stores a zoom factor, 1 by default, for subclasses to use in the
 * paintComponent they must supply.
 */
package temp;

import java.awt.Graphics;

import javax.swing.JLabel;

public abstract class ZoomableLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	
	protected double zoomLevel = 1;
	
	@Override
	public abstract void paintComponent(Graphics g);
	
	public double getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
	
}
