package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.Queue;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edits the markers. Loads and saves changes.
 */
public class MarkersEditor extends ZoomableImageIcon {

	private static final long serialVersionUID = 1L;

	private final int width;
	private final int height;
	private Graphics2D graphics;
	private Color brushColor;
	// default pen size
	private int brushDiameter = 1;

	// coordinates of last click (or drag)
	private Integer xBefore = null;
	private Integer yBefore = null;
	private boolean editing = false;
	private Point lastPointPainted = null;

	/**
	 * ARGB pixels: alpha 0 means "no marker" at that spot, and getColor relies on this.
	 */
	public MarkersEditor(int width, int height) {
		this.width = width;
		this.height = height;
		// supports alpha transparency levels (PNG)
		setImage(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));

		// prepare graphics editing
		graphics = (Graphics2D) getImage().getGraphics();
		// The brush color is still null here. A color is set through setBrushColor.
		graphics.setColor(brushColor);
	}

	/**
	 * Loads markers from a image, overriding markers already drawn.
	 */
	public void loadMarkers(Image image) {
		loadMarkers(image, true);
	}

	/**
	 * Loads markers from a image file.
	 * 
	 * @param overrideMarkers if true cleans this editor
	 */
	public void loadMarkers(Image image, boolean overrideMarkers) {
		// override?
		if (overrideMarkers) {
			clean();
		}
		// overriding rules (PNG)
		graphics.setComposite(AlphaComposite.SrcOver);
		// SrcOver: opaque pixels of the loaded image replace what is there, and transparent ones
		// keep the current markers.
		graphics.drawImage(image, 0, 0, image.getWidth(null), image
				.getHeight(null), null);
	}

	/**
	 * Cleans all background.
	 */
	public void clean() {
		// reset alpha
		graphics.setComposite(AlphaComposite.getInstance(
				AlphaComposite.DST_OUT, 1));
		// clean
		graphics.fillRect(0, 0, width, height);
	}

	public void setBrushColor(Color brushColor) {
		this.brushColor = brushColor;
		graphics.setColor(brushColor);
	}

	public Color getBrushColor() {
		return brushColor;
	}

	public void setBrushDiameter(int brushDiameter) {
		this.brushDiameter = brushDiameter;
		graphics.setStroke(new BasicStroke(brushDiameter, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
	}

	/**
	 * Paints transparency using the color selected.
	 */
	public void paint(int x, int y) {
		// Only points inside the image are remembered for erasePreviousMarkers. Drawing itself
		// still happens and is clipped.
		if (x < width && y < height && x >= 0 && y >= 0)
			lastPointPainted = new Point(x, y);

		// reset alpha operation to simple override
		if (!graphics.getComposite().equals(AlphaComposite.SrcOver))
			graphics.setComposite(AlphaComposite.SrcOver);
		draw(x, y);
	}

	/**
	 * Erases transparency using the color transparency level.
	 */
	public void erase(int x, int y) {
		// After erasing there is no point to grow a component from, so erasePreviousMarkers uses
		// its fallback.
		lastPointPainted = null;

		// reset alpha operation to draw out
		if (!graphics.getComposite().equals(AlphaComposite.DstOut))
			graphics.setComposite(AlphaComposite.DstOut);
		draw(x, y);
	}

	/**
	 * The stroke is set again every time because eraseColor leaves a 1 pixel stroke.
	 */
	private void draw(int x, int y) {
		// tracks drag (connected lines)
		graphics.setStroke(new BasicStroke(brushDiameter, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		if (editing) {
			// During a drag each call joins the previous point to this one, so fast mouse moves
			// leave no gaps.
			graphics.drawLine(xBefore, yBefore, x, y);
		} else {
			editing = true;
			// A first click with diameter 5 at (10, 10) fills the oval with corner (8, 8) and size
			// 5 by 5.
			if (brushDiameter == 1)
				// pixel points
				graphics.drawLine(x, y, x, y);
			else
				// filled circular area
				graphics.fillOval(x - brushDiameter / 2, y - brushDiameter / 2,
						brushDiameter, brushDiameter);
		}
		xBefore = x;
		yBefore = y;
	}

	/**
	 * Erases only the pixels having the brush color along the dragged path.
	 */
	public void eraseColor(int x, int y) {
		// Clears only pixels whose full ARGB value equals the brush color, so other marker colors
		// stay.
		graphics.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER));
		graphics.setComposite(AlphaComposite.DstOut);
		if (editing) {
			// vertical erasing
			if (x == xBefore) {
				int yInitial = Math.min(y, yBefore);
				int yFinal = Math.max(y, yBefore);
				for (int j = yInitial; j <= yFinal; j++)
					for (int i = x - (int) Math.floor(brushDiameter / 2); i <= x
							+ (brushDiameter - 0.5) / 2; i++)
						if (i >= 0 && i < width && j >= 0 && j < height)
							erasePixelColor(i, j);
				// horizontal erasing
			} else if (y == yBefore) {
				int xInitial = Math.min(x, xBefore);
				int xFinal = Math.max(x, xBefore);
				for (int i = xInitial; i <= xFinal; i++)
					for (int j = y - (int) Math.floor(brushDiameter / 2); j <= y
							+ (brushDiameter - 0.5) / 2; j++)
						if (i >= 0 && i < width && j >= 0 && j < height)
							erasePixelColor(i, j);
				// diagonal erasing
			} else {
				// Bresenham points with a circle at each one cover a slanted drag without holes.
				List<Point> nextPoints = bresenhamsLine(x, y, xBefore, yBefore);
				for (Point point : nextPoints)
					eraseCircleColor(point);
			}
		} else {
			editing = true;
		}
		// The circle at the current point is erased on every call, including the first.
		eraseCircleColor(x, y);
		xBefore = x;
		yBefore = y;
	}

	private void eraseCircleColor(Point point) {
		eraseCircleColor(point.x, point.y);
	}

	/**
	 * Diameter 5 at x gives the range x-2..x+2 and radius 2. Diameter 4 gives x-2..x+1, also
	 * radius 2, for x >= 0.
	 */
	private void eraseCircleColor(int x, int y) {
		// square border limits
		int xmin = x - brushDiameter / 2;
		int xmax = (int) (x + (brushDiameter - 0.5) / 2);
		int ymin = y - brushDiameter / 2;
		int ymax = (int) (y + (brushDiameter - 0.5) / 2);

		// avoid reading outside the image
		xmin = Math.max(xmin, 0);
		xmax = Math.min(xmax, width - 1);
		ymin = Math.max(ymin, 0);
		ymax = Math.min(ymax, height - 1);

		// use a structuring element that looks like a circle
		for (int i = xmin; i <= xmax; i++)
			for (int j = ymin; j <= ymax; j++)
				if (Math.pow(i - x, 2) + Math.pow(j - y, 2) <= Math.pow(Math
						.floor(brushDiameter / 2.0), 2))
					erasePixelColor(i, j);
	}

	/**
	 * DstOut with a 1 pixel line clears just this pixel. brushColor must be set before this is
	 * called.
	 */
	private void erasePixelColor(int x, int y) {
		if (((BufferedImage) getImage()).getRGB(x, y) == brushColor.getRGB())
			graphics.drawLine(x, y, x, y);
	}

	/**
	 * Best points to use in a line. Avoids missing points.
	 */
	private List<Point> bresenhamsLine(int x0, int y0, int x1, int y1) {
		List<Point> points = new ArrayList<Point>();
		boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);

		// swap coordinates
		if (steep) {
			int aux = x0;
			x0 = y0;
			y0 = aux;
			aux = x1;
			x1 = y1;
			y1 = aux;
		}
		// swap elements
		if (x0 > x1) {
			int aux = x0;
			x0 = x1;
			x1 = aux;
			aux = y0;
			y0 = y1;
			y1 = aux;
		}

		int deltax = x1 - x0;
		int deltay = Math.abs(y1 - y0);
		int error = 0;
		int y = y0;
		int ystep; // +1 if y grows and -1 if y decreases

		if (y0 < y1)
			ystep = 1;
		else
			ystep = -1;

		for (int x = x0; x <= x1; x++) {
			if (steep)
				points.add(new Point(y, x));
			else
				points.add(new Point(x, y));

			error += deltay;
			if (error << 1 >= deltax) {
				y += ystep;
				error -= deltax;
			}
		}
		return points;
	}

	/**
	 * Ends the current stroke.
	 * 
	 * @return Has finished interaction
	 */
	public boolean stopPainting() {
		// Returns false when no stroke was open. The next draw or eraseColor then starts a new
		// stroke instead of joining.
		if (!editing)
			return false;
		// reset
		xBefore = null;
		yBefore = null;
		editing = false;
		return true;
	}

	/**
	 * Gets the color selected on a given coordinate.
	 */
	public Color getColor(int x, int y) {
		// check transparency
		if (((BufferedImage) getImage()).getAlphaRaster().getSample(x, y, 0) == 0)
			return null;
		// new Color(int) ignores alpha, so any non-transparent pixel returns an opaque color.
		return new Color(((BufferedImage) getImage()).getRGB(x, y));
	}

	/**
	 * Erases all connected components that were not drawn by the user.
	 */
	public void erasePreviousMarkers(PrimitiveCatchmentBasinsGraph graph) {
		// Falls back to the whole-image check when nothing was painted since the last call, or the
		// point lies in no basin.
		Pixel[][] matrix = graph.getPixels();
		// if is the first marker or is out of CBs bounds?
		if (lastPointPainted == null
				|| graph.getBasin(matrix[lastPointPainted.y][lastPointPainted.x]
						.getLabel()) == null) {
			lastPointPainted = null;
			eraseNonUniqueLabeledBasins(graph);
			return;
		}

		BufferedImage markers = ((BufferedImage) getImage());
		int width = markers.getWidth();
		int height = markers.getHeight();
		// Limited to the area both the markers image and the graph cover.
		width = Math.min(width, graph.getWidth());
		height = Math.min(height, graph.getHeight());
		boolean[][] marker = new boolean[height][width];

		// discover connected component
		Queue<Pixel> queue = new Queue<Pixel>();
		Color markerColor = getColor(lastPointPainted.x, lastPointPainted.y);
		Pixel pixel = matrix[lastPointPainted.y][lastPointPainted.x];
		queue.add(pixel);

		// breadth first search
		while (!queue.isEmpty()) {
			pixel = queue.remove();
			marker[pixel.getX()][pixel.getY()] = true;
			for (Pixel neighbor : Connectivity.CONNECTIVITY_8.getNeighbors(
					matrix, pixel)) {
				if (!marker[neighbor.getX()][neighbor.getY()]
						&& markerColor.equals(getColor(neighbor.getY(), neighbor
								.getX()))) {
					queue.addIfNotPresent(neighbor);
				}
			}
		}

		// collect changes
		Set<PrimitiveCatchmentBasin> CBs = new HashSet<PrimitiveCatchmentBasin>();
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (marker[y][x])
					CBs.add(graph.getBasin(matrix[y][x].getLabel()));

		// erase markers from non connected components
		graphics.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER));
		graphics.setComposite(AlphaComposite.DstOut);
		// In each basin the component touches, marker pixels outside the component are cleared.
		// Only the newest stroke's component is kept there.
		for (PrimitiveCatchmentBasin basin : CBs) {
			for (Pixel p : basin.getPixels()) {
				int x = p.getX();
				int y = p.getY();
				if (!marker[x][y]) {
					graphics.drawLine(y, x, y, x);
				}
			}
		}

		// Cleared so a later call without new painting takes the fallback path.
		lastPointPainted = null;
	}

	/**
	 * A basin whose marker pixels carry two or more labels is cleared entirely. Label 0 counts as
	 * unmarked and is skipped.
	 */
	public void eraseNonUniqueLabeledBasins(PrimitiveCatchmentBasinsGraph graph) {
		BufferedImage markers = ((BufferedImage) getImage());
		// Copies the pixels so that labeling does not overwrite the labels held by the graph.
		Pixel[][] labeledPixels = new Pixel[graph.getPixels().length][graph
				.getPixels()[0].length];
		for (int y = 0; y < graph.getPixels().length; y++) {
			for (int x = 0; x < graph.getPixels()[y].length; x++) {
				Pixel pixel = graph.getPixels()[y][x];
				labeledPixels[y][x] = new Pixel(pixel.getGrayLevel(), pixel
						.getX(), pixel.getY());
			}
		}
		MatrixImagesUtils.refreshMarkers(labeledPixels, markers,
				LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
		// erases all primitive catchment basins that is not unique labeled
		graphics.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER));
		graphics.setComposite(AlphaComposite.DstOut);
		for (PrimitiveCatchmentBasin basin : graph.getVertices()) {
			Integer basinLabel = null;
			boolean uniqueLabel = true;
			for (Pixel p : basin.getPixels()) {
				int x = p.getX();
				int y = p.getY();
				int label = labeledPixels[x][y].getLabel();

				if (label == 0) {
					continue;
				} else if (basinLabel == null) {
					basinLabel = Integer.valueOf(label);
				} else if (!basinLabel.equals(Integer.valueOf(label))) {
					uniqueLabel = false;
					break;
				}
			}
			if (!uniqueLabel)
				for (Pixel p : basin.getPixels()) {
					int x = p.getX();
					int y = p.getY();
					graphics.drawLine(y, x, y, x);
				}
		}
	}
}
