package br.usp.ime.klava.segmentit.gui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The <code>ZoomableImageIcon</code> class implements <code>Icon</code> as an
 * image that can be zoomed by a level defined at {@link #setZoomLevel(double)}.
 */
public class ZoomableImageIcon extends ImageIcon {
	private static final long serialVersionUID = 1L;
	
	/** Current zoom level. */
	private double zoomLevel = 1.0;
	
	/** Current opacity value. */
	private float opacity = 1.0f;

	/**
	 * Constructor that initializes the icon at <code>filename</code> and
	 * <code>description</code>.
	 */
	public ZoomableImageIcon(String filename, String description) {
		super(filename, description);
	}

	/** Constructor that initializes the icon at <code>filename</code>. */
	public ZoomableImageIcon(String filename) {
		super(filename);
	}

	/** Constructor that initializes the icon at <code>location</code> and
	 * <code>description</code>.
	 */
	public ZoomableImageIcon(URL location, String description) {
		super(location, description);
	}

	/** Constructor that initializes the icon at <code>location</code>. */
	public ZoomableImageIcon(URL location) {
		super(location);
	}

	/** Constructor that initializes the icon from <code>image</code> and
	 * <code>description</code>.
	 */
	public ZoomableImageIcon(Image image, String description) {
		super(image, description);
	}

	/** Constructor that initializes the icon from <code>image</code>. */
	public ZoomableImageIcon(Image image) {
		super(image);
	}

	/** Constructor that initializes the icon from <code>imageData</code> and
	 * <code>description</code>.
	 */
	public ZoomableImageIcon(byte[] imageData, String description) {
		super(imageData, description);
	}

	/** Constructor that initializes the icon from <code>imageData</code>. */
	public ZoomableImageIcon(byte[] imageData) {
		super(imageData);
	}

	public ZoomableImageIcon() {
		super();
	}

	public double getZoomLevel() {
		return this.zoomLevel;
	}

	/**
	 * The zoom level multiplies the image size when painted. For example, 2.0 draws a 100x50 image
	 * as 200x100. No range is enforced here.
	 */
	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/**
	 * Set the opacity of the image.
	 * 
	 * @param opacity
	 *            The opacity in the range of 0 to 1.
	 */
	public void setOpacity(float opacity) {
		// Passed to AlphaComposite.getInstance on every paint, which throws
		// IllegalArgumentException outside 0 to 1. An out-of-range value therefore fails only when
		// painting.
		this.opacity = opacity;
	}

	/**
	 * Draws the image scaled by the zoom level with the current opacity. Nothing is drawn while
	 * the image is null.
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Image image = this.getImage();

		if (image != null) {
			Graphics2D g2D = (Graphics2D) g;
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					this.opacity));

			// Calculate zoom
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			// The scaled size is truncated to int: a width of 101 at zoom 0.5 gives 50.
			int zoomWidth = (int) (width * this.zoomLevel);
			int zoomHeight = (int) (height * this.zoomLevel);

			// Zoom at drawImage method.
			g2D.drawImage(this.getImage(), 0, 0, zoomWidth, zoomHeight, 0, 0,
					width, height, c);
		}
	}
}
