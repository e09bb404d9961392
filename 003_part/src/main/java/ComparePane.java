import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * <p>Title:  ComparePane</p>
 * <p>Description: The ComparePane class implements the tab that displays
 * the images of the unknown and the found identification together, each with
 * a magnification of the area under the mouse. This ComparePane extends JPanel.</p>
 */
class ComparePane extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener {

	/**
	 * Five wheel notches change the zoom by exactly a factor of 2, e.g. 0.5 to 1.0.
	 */
	static final double WHEEL_ZOOM_STEPSIZE = 1.148698354997035; // = 2^(1/5)
	/**
	 * Zoom is the side of the sampled image square as a fraction of magDispSize. A step is refused
	 * if it would reach or pass either limit, so zoom stays strictly between 0.25 and 4.0.
	 */
	static final double MAX_ZOOM = 4.0;
	static final double MIN_ZOOM = 1.0 / MAX_ZOOM;
	static final int MARGIN = 15;
	
	private Rectangle unknownRect = null;  // Actual rectangle of image shown in the window
	private Rectangle foundRect = null;    // Dito for other image
	private String unknown = null;
	private String found = null;
	private BufferedImage unknownImg = null; // Images to display
	private BufferedImage foundImg = null; 
	private Image magImgFound = null;
	private Image magImgUnknown = null;
	private boolean lockedFound = false;
	private boolean lockedUnknown = false;
	private int[] foundBuffer = null;   // Store images as int arrays for fast access
	private int[] unknownBuffer = null;	
	private int[] foundMagBuffer = null;
	private int[] unknownMagBuffer = null;
	private double zoomFound = 1.0;
	private double zoomUnknown = 1.0;
	private double implicitZoomTop = -1.0;
	private double implicitZoomBot = -1.0;
	private double score;
	private int width;
	private int height;
	private int magDispSize;
	
	private int minImX;   // Coordinates within I3S pane of rectangle for the image
	private int maxImX;
	private int minImY1;  
	private int maxImY1; 
	private int minImY2;
	private int maxImY2;

	private int minMagX;  // Coordinates within I3S pane of rectangle for the magnification
	private int maxMagX;
	private int minMagY1;
	private int maxMagY1;
	private int minMagY2;
	private int maxMagY2;


	/**
	 * Constructor for the ComparePane class, which saves passed parameters in the
	 * fields and registers the instance as mouse listener. A mouse listener receives events
	 * if the mouse hovers over the display pane. The constructor sets and computes
	 * default values for showing the images and magnification.
	 *
	 * @param unknown   Unknown identification image file
	 * @param unknownImg Buffered image of unknown identification
	 * @param found     Found identification image file
	 * @param foundImg   Buffered image of found identification
	 * @param score     Found identification score
	 * @param width     Width of display tab
	 * @param height    Height of display tab
	 */
	public ComparePane(String unknown, BufferedImage unknownImg, String found,
			BufferedImage foundImg, double score, int width, int height) {

		this.unknown = unknown;
		this.found = found;
		this.score = score;
		this.width = width;
		this.height = height;
		this.unknownImg = unknownImg;
		this.foundImg = foundImg;
		
		// Reports the problem and returns before any layout is computed or any listener is
		// registered.
		if (this.unknown == null || this.found == null || 
				this.unknownImg == null || this.foundImg == null) {
			JOptionPane.showMessageDialog(I3S.frame, "Unexpected parameter error in ComparePane.");
			System.err.println("Unexpected parameter error in ComparePane.");
			return;
		}
		
		// Splits the width 60/40 between image and magnification columns after three margins.
		// Example: width 900 gives 855, so imWidth 513 and magWidth 342.
		int imWidth = (int) (0.6 * (this.width - 3*MARGIN));
		int magWidth = (int) (0.4 * (this.width - 3*MARGIN));
		// Two stacked image rows share the height after three margins and 20 more pixels. Example:
		// height 600 gives (600 - 45 - 20) / 2 = 267.
		int imHeight = (this.height - 3*MARGIN - 20)/2;
		
		minImX = MARGIN; 
		maxImX = minImX + imWidth;
		minImY1 = MARGIN;
		maxImY1 = minImY1 + imHeight;
		minImY2 = maxImY1 + MARGIN;
		maxImY2 = minImY2 + imHeight;
		
		minMagX = maxImX + MARGIN;
		maxMagX = minMagX + magWidth;
		minMagY1 = MARGIN;
		maxMagY1 = maxImY1;
		minMagY2 = minImY2;
		maxMagY2 = maxImY2;
		
		// The square must leave 100 pixels to its right for the zoom label and lock icon and 50
		// pixels above for the text lines. Example: magWidth 342 and imHeight 267 give min(242,
		// 217) = 217.
		magDispSize = magWidth - 100;
		if (imHeight - 50 < magDispSize) {
			magDispSize = imHeight - 50;
		}
			
		addMouseListener(this);	
		addMouseMotionListener(this);	
		addMouseWheelListener(this);	

		// Must run after the bounds above are set. It also sets implicitZoomTop and
		// implicitZoomBot, which stay -1 until then and are used for the zoom label.
		unknownRect = computeRectangle(this.unknownImg, true);
		foundRect = computeRectangle(this.foundImg, false);
		
		// copyPart reads these arrays row-major, with the image width as the stride.
		foundBuffer = ImageProc.imageToArray(this.foundImg, 0, 0, 
				this.foundImg.getWidth(), this.foundImg.getHeight());
		unknownBuffer = ImageProc.imageToArray(this.unknownImg, 0, 0, 
				this.unknownImg.getWidth(), this.unknownImg.getHeight());
		
		// The sampled side is below 4 * magDispSize, so it needs fewer than 16 * magDispSize^2
		// entries. A factor of 20 always fits.
		foundMagBuffer = new int[magDispSize*magDispSize*20];
		unknownMagBuffer = new int[magDispSize*magDispSize*20];
		
		// Set default zoom such that the gray magnification area is filled 
		// as much as possible when mouse is moved. Window size might change
		// effective zoom value, but there is no access to origin event listener
		// method or global application listener.
		zoomFound = 0.5;
		zoomUnknown = 0.5;
	}

	/**
	 * Redefines the paintComponent() method of JPanel to display the compare pane 
	 * widget, including the temporary magnification if the mouse hovers over a
	 * pixel image.
	 *
	 * @param g1 Graphics context
	 */
	@Override
	public void paintComponent(Graphics g1) {

		ImageIcon lockIcon = new ImageIcon(getClass().getResource("images/lock.png"));
		int textHeight  = getTextHeight(g1);

		super.paintComponent(g1); 
		Graphics2D g = (Graphics2D) g1;

		NumberFormat nf = NumberFormat.getInstance();   // To display score
		nf.setMaximumFractionDigits(2);
		DecimalFormat df = new DecimalFormat("0.00"); // To display zoom value

		// Draw background of display pane
		g.setColor(Color.lightGray);
		// Only the top row gets the gray backing. It starts at y = 7 and its height maxImY1 ends
		// it half a margin below the unknown image window.
		g.fillRect(MARGIN/2, MARGIN/2, width - MARGIN, maxImY1);

		// Draw unknown identification and magnification
		g.setColor(Color.red);
		g.drawString("Unknown individual: " + ImageFilePair.shortenFileName(unknown, 45), 
				minMagX,  minMagY1 + textHeight);
		g.drawString("Score: " + nf.format(score), 
				minMagX, minMagY1 + (textHeight + textHeight) + 2);
		// The label is the magnification relative to the main view. The square shows 1/zoom screen
		// pixels per image pixel against s in the main view. Example: zoom 0.5 and s 0.25 give
		// "8.00x".
		g.drawString(df.format(1.0/(zoomUnknown * this.implicitZoomTop)) + "x", 
				minMagX + magDispSize + MARGIN + 30, 
				maxMagY1);
		
		g.drawImage(this.unknownImg, 
				(int) this.unknownRect.getX(), 
				(int) this.unknownRect.getY(), 
				(int) this.unknownRect.getWidth(), 
				(int) this.unknownRect.getHeight(), 
				Color.white, 
				this);
		
		
		// Null whenever the pointer is outside the image and the magnification is not locked.
		if (magImgUnknown!=null){
			g.drawImage(this.magImgUnknown, 
					minMagX, 
					maxMagY1 - magDispSize, 
					magDispSize, 
					magDispSize, 
					Color.white, 
					this);
		}
		
		// The 20x20 icon sits right of the magnified square, bottom-aligned with it.
		if (lockedUnknown) {
			g.drawImage(lockIcon.getImage(), 
					minMagX + 15 + magDispSize, 
					maxMagY1 - 20, 
					20,
					20, 
					Color.white,
					this);
		}

		// Draw found identification and magnification
		g.setColor(Color.blue);
		g.drawString("Found individual: " + ImageFilePair.shortenFileName(found, 45),
				minMagX,  minMagY2 + textHeight);
		g.drawString(df.format(1.0/(zoomFound * this.implicitZoomBot)) + "x", 
				minMagX + magDispSize + MARGIN + 30, 
				maxMagY2);
		
		g.drawImage(this.foundImg, 
				(int) this.foundRect.getX(), 
				(int) this.foundRect.getY(), 
				(int) this.foundRect.getWidth(), 
				(int) this.foundRect.getHeight(), 
				Color.white, 
				this);	
		
		if (magImgFound!=null){
			g.drawImage(magImgFound, 
					minMagX, 
					maxMagY2 - magDispSize, 
					magDispSize, 
					magDispSize, 
					Color.white, 
					this);
		}
		
		if (lockedFound) {
			g.drawImage(lockIcon.getImage(), 
					minMagX + 15 + magDispSize, 
					maxMagY2 - 20, 
					20,
					20, 
					Color.white, 
					this);
		}
	}

	/**
	 * Determines the display window rectangle of an annotated image. 
	 * 
	 * @param img The image to display
	 * @param unknown True if this image is for the unknown identification
	 * @return Rectangle  The screen rectangle with image size
	 */
	private Rectangle computeRectangle(BufferedImage img, boolean unknown) {

		double imW = img.getWidth();
		double imH = img.getHeight();
		double winW = this.maxImX - this.minImX;
		double winH = this.maxImY1 - this.minImY1;
		int dx = 0;
		int dy = 0;
		double s;
		
		// Determine how image should fit in the window
		if (imW/imH < winW/winH) { // Enlarge image height to fill window
			s = (winH/imH); 
		} else {     // Enlarge image width to fill window
			s = (winW/imW);
		}
		
		imW = imW * s;
		imH = imH * s;
		
		// Both windows have the same size, so the top window's winW and winH serve the bottom
		// image too.
		if (unknown) {  // Save implicit zoom value, needed for generating magnified image
			dy = this.minImY1;
			this.implicitZoomTop = s;
		} else {
			dy = this.minImY2;
			this.implicitZoomBot = s;
		}
		dx = this.minImX;
		// Images are left-aligned and bottom-aligned within their window.
		dy = dy + (int) winH - (int) imH;
	
		return new Rectangle(dx, dy, (int) imW, (int) imH);
	}

	/**
	 * Moves a magnified part of the image under the mouse. Note that coordinates of
	 * the mouse indicate where the mouse is located; we need to convert this to the
	 * area of the image shown to ensure that proper magnification is provided of the
	 * image.
	 */
	public void mouseMoved(MouseEvent e) {
		Point p;  // Image coordinates of mouse position
		
		// Locking freezes the magnified square, so pointer moves over a locked image are ignored.
		if (foundRect.contains(e.getX(), e.getY()) && !this.lockedFound) {

			// Samples a square of (int)(magDispSize * zoom) image pixels centred on the pointer
			// and scales it to magDispSize. Example: 217 * 0.5 gives 108 image pixels shown across
			// 217 screen pixels.
			p = windowToImage(this.foundRect, this.foundImg, e.getPoint(), 
					(int) (this.magDispSize*this.zoomFound));

			copyPart(this.foundBuffer, this.foundMagBuffer, p.x, p.y, 
					(int) (this.magDispSize*this.zoomFound),
					this.foundImg.getWidth(this), 
					this.foundImg.getHeight(this));

			magImgFound = ImageProc.imageFromArray(this.foundMagBuffer, 
					(int) (this.magDispSize*this.zoomFound), 
					(int) (this.magDispSize*this.zoomFound)).
					getScaledInstance(this.magDispSize, this.magDispSize, 
							BufferedImage.SCALE_FAST);
			
		} else if (!this.lockedFound) {                                
			// Leaving the image clears its magnification only when it is unlocked.
			magImgFound = null;
		}
		
		if (unknownRect.contains(e.getX(), e.getY()) && ! this.lockedUnknown) {
				
			p = windowToImage(this.unknownRect, unknownImg, e.getPoint(), 
							(int) (this.magDispSize*this.zoomUnknown));

			copyPart(this.unknownBuffer, this.unknownMagBuffer, p.x, p.y, 
					(int) (this.magDispSize*this.zoomUnknown), 
					this.unknownImg.getWidth(this), 
					this.unknownImg.getHeight(this));
			
			magImgUnknown = ImageProc.imageFromArray(this.unknownMagBuffer, 
					(int) (this.magDispSize*this.zoomUnknown), 
					(int) (this.magDispSize*this.zoomUnknown)).
					getScaledInstance(this.magDispSize, this.magDispSize, 
							BufferedImage.SCALE_FAST);

		} else if(!this.lockedUnknown) {
			magImgUnknown = null;
		}
		
		repaint();
	}

	/**
	 * Define on mouse wheel zoom. Note: when the mouse hovers over one of the images
	 * the zoom is applied only to that image, not to both. Upon moving the wheel beyond
	 * the zoom limits, the display is not visibly changed. After implementation of
	 * the zoom function, call mouseMoved(e) to adjust the mouse position to the zoom.
	 * @param e Mouse wheel event
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {

		// The two image windows do not overlap, so at most one of the two zoom blocks applies per
		// event.
		if (foundRect.contains(e.getX(), e.getY()) && !this.lockedFound) {
			// A positive rotation divides the zoom. Dividing samples a smaller area and
			// so magnifies more. A negative rotation multiplies, and zero changes nothing.
			if (e.getWheelRotation() < 0 && 
					this.zoomFound*WHEEL_ZOOM_STEPSIZE < MAX_ZOOM) {
				this.zoomFound = this.zoomFound*WHEEL_ZOOM_STEPSIZE;
			}
			if (e.getWheelRotation() > 0 && 
					this.zoomFound/WHEEL_ZOOM_STEPSIZE > MIN_ZOOM) {
				this.zoomFound = this.zoomFound/WHEEL_ZOOM_STEPSIZE;
			}
		}

		if (unknownRect.contains(e.getX(), e.getY()) && !this.lockedUnknown) {
			if (e.getWheelRotation() < 0 && 
					this.zoomUnknown*WHEEL_ZOOM_STEPSIZE < MAX_ZOOM) {
				this.zoomUnknown = this.zoomUnknown*WHEEL_ZOOM_STEPSIZE;
			}
			if (e.getWheelRotation() > 0 && 
					this.zoomUnknown/WHEEL_ZOOM_STEPSIZE > MIN_ZOOM) {
				this.zoomUnknown = this.zoomUnknown/WHEEL_ZOOM_STEPSIZE;
			}
		}

		// A wheel event is a mouse event, so the magnification is rebuilt at once at the new
		// sample size.
		mouseMoved(e);
	}

	/**
	 * When the mouse leaves the area of the image, remove the magnification.
	 */
	public void mouseExited(MouseEvent e) {
		if (!this.lockedFound) {
			this.magImgFound = null;
		}
		if (!this.lockedUnknown) {
			this.magImgUnknown = null;
		}
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	/**
	 * When the mouse button is released lock or unlock the magnification image.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		
		// A release inside an image toggles its lock. Unlocking leaves the old square shown until
		// the pointer moves.
		if (foundRect.contains(e.getX(), e.getY())) {
			this.lockedFound = !this.lockedFound;
		}
		
		if (unknownRect.contains(e.getX(), e.getY())) {
			this.lockedUnknown = !this.lockedUnknown;
		}
		
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Determines image coordinates from their position on the screen. Note that if 
	 * result is negative, so x or y smaller than 0 or larger than image width or 
	 * height, the part will contain empty (black) pixels.
	 * NOTE: Requires an actual point over a real image! Not OK if the window is resized
	 * and point no longer within image!
	 * @param rect Screen rectangle of the image
	 * @param img The displayed image
	 * @param pint Mouse position on the screen
	 * @param magSize Size of the area to magnify, in image pixels
	 * @return point a point to the image buffer (not rectangle on the screen)
	 */
	private Point windowToImage(Rectangle rect, Image img, Point pint, int magSize) {

		int x, y;
		int px, py;

		// First offset to the origin (left-top) of the rectangle
		x = pint.x - (int) rect.getX();
		y = pint.y - (int) rect.getY();

		// Find corresponding pixel coordinates in source image
		px = (int) ((x * img.getWidth(this)) / rect.getWidth());
		py = (int) ((y * img.getHeight(this)) / rect.getHeight());

		// Find upper left corner of area with magSize x magSize
		x = px - (magSize / 2);
		y = py - (magSize / 2);

		return new Point(x, y);
	}

	/**
	 * Copies a square part of the source image with size (width, width) into the 
	 * target image. Both images are 1D arrays of packed RGB pixels. The source 
	 * is indicated by its (original) width and height. Coordinate (x, y) is the 
	 * upper-left corner of the part within the source image.
	 */
	private void copyPart(int[] source, int[] target, int x, int y,
			int width, int imWidth, int imHeight) {
		// Loop over target image and copy corresponding pixels from source
		int ix = 0;

		// Writes width * width entries row-major from target[0]. The target must hold at least
		// that many.
		for (int j = y; j < y + width; j++) {
			for (int i = x; i < x + width; i++, ix++) {
				// Save a black pixel if out of bounds
				if (i < 0 || j < 0 || i >= imWidth || j >= imHeight) {
					target[ix] = 0;
				} else {
					target[ix] = source[j * imWidth + i];
				}
			}
		}
	}

	/*
	 * Returns computed font height
	 */
	private int getTextHeight(Graphics g) {
		return g.getFontMetrics(g.getFont()).getHeight();
	}

	/*
	 * Returns computed font width
	 */
	private int getTextWidth(Graphics g, String s) {
		return g.getFontMetrics(g.getFont()).stringWidth(s);
	}
}
