/*
 * Scales an ImageIcon's drawing by a zoom factor set from outside. getIconWidth and getIconHeight
 * are not overridden, so they keep reporting the unscaled size, which is why callers resize the
 * enclosing labels themselves.
 */
package br.usp.ime.klava.tfs.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * ImageIcon que desenha a imagem escalada pelo nível de zoom.
 */
public class ZoomableImageIcon extends ImageIcon {
	private static final long serialVersionUID = 1L;

	/**
	 * Scale factor applied in paintIcon; 1.0 draws at natural size.
	 */
	private double zoomLevel = 1.0;

	public ZoomableImageIcon(String filename, String description) {
		super(filename, description);
	}

	public ZoomableImageIcon(String filename) {
		super(filename);
	}

	public ZoomableImageIcon(URL location, String description) {
		super(location, description);
	}

	public ZoomableImageIcon(URL location) {
		super(location);
	}

	public ZoomableImageIcon(Image image, String description) {
		super(image, description);
	}

	public ZoomableImageIcon(Image image) {
		super(image);
	}

	public ZoomableImageIcon(byte[] imageData, String description) {
		super(imageData, description);
	}

	public ZoomableImageIcon(byte[] imageData) {
		super(imageData);
	}

	public ZoomableImageIcon() {
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Draws at the component's origin and ignores x and y, scaling the whole source rectangle.
		// For example, a 200x100 image at zoom 0.5 is drawn as 100x50. An icon with no image
		// paints nothing.
		Image img = this.getImage();
		if (img != null) {
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			int newW = (int) (w * zoomLevel);
			int newH = (int) (h * zoomLevel);
			g.drawImage(this.getImage(), 0, 0, newW, newH, 0, 0, w, h, c);

		}
	}

}
