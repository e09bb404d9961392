package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.Queue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.HashMap;

/**
 * Provides frequently used conversions between image structures.
 * 
 */
public class MatrixImagesUtils {
	/**
	 * Gets a matrix of pixels from an image.
	 * 
	 * @param image
	 *            File.
	 * @return A matrix of unlabeled pixels.
	 * @throws ColorImageException
	 *             If an RGB image is found (instead of a gray-level image).
	 */
	public static Pixel[][] getPixelsMatrix(BufferedImage image)
			throws ColorImageException {
		// The result is indexed [row][column]. A Pixel's x is its row and its y is its column,
		// which is the reverse of image coordinates.
		int width = image.getWidth();
		int height = image.getHeight();
		Pixel[][] matrix = new Pixel[height][width];
		int[][] pixels = getGrayLevelMatrix(image);

		for (int x = 0; x < height; ++x) {
			for (int y = 0; y < width; ++y) {
				matrix[x][y] = new Pixel(pixels[x][y], x, y);
			}
		}

		return matrix;
	}

	/**
	 * Gets a matrix of integers from an image.
	 * 
	 * @param image
	 *            file.
	 * @return A matrix of integers.
	 * @throws ColorImageException
	 *             If an RGB image is found (instead of a gray-level image).
	 */
	public static int[][] getGrayLevelMatrix(BufferedImage image)
			throws ColorImageException {
		int width = image.getWidth();
		int height = image.getHeight();
		int[][] matrix = new int[height][width];

		// Gray images are read from the raw raster bytes, so getRGB's colour conversion is
		// bypassed.
		if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			byte[] color = new byte[image.getData().getNumBands()];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					image.getRaster().getDataElements(x, y, color);
					// The mask turns the signed byte into 0..255; for example, byte -1 becomes
					// 255.
					matrix[y][x] = (color[0] & 0xFF);
				}
			}
		} else {
			// Any other image type is accepted only if every pixel is gray, meaning red, green and
			// blue are equal. The alpha byte is masked off and ignored.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int color = image.getRGB(x, y);
					int r = (color & 0x00FF0000) >>> 16;
					int g = (color & 0x0000FF00) >>> 8;
					int b = (color & 0x000000FF);
					// The check stops at the first coloured pixel, so the exception reports only
					// that one position.
					if (r != g || r != b) {
						throw new ColorImageException("The image has color: "
								+ "pixel[" + y + ", " + x + "] = RGB(" + r
								+ ", " + g + ", " + b + ")");
					}
					// Since r, g and b are equal, any one channel gives the gray level.
					matrix[y][x] = r;
				}
			}
		}

		return matrix;
	}

	/**
	 * Get a matrix of pixels and labels them according to a
	 * {@link LabelingCriterion}.<br>
	 * There are two possible criteria:
	 * <ol>
	 * <li><b>Connected components of the same color:</b> labels each connected
	 * component of pixels of the same color with a different label.</li>
	 * <li><b>One label per color:</b> assigns the same label to all pixels of
	 * the same color, no matter if they are or not on the same connected
	 * component.</li>
	 * </ol>
	 * 
	 * @param matrix
	 *            of pixels (must not be empty).
	 * @param markers
	 *            the image of markers that contains the input regions.
	 * @param labelingCriterion
	 *            said criterion to be used.
	 * @return the number of regions marked (total of labels).
	 */
	public static int refreshMarkers(Pixel[][] matrix, BufferedImage markers,
			LabelingCriterion labelingCriterion) {
		// Each marked pixel ends with a label from 1 to n, and n is returned. If nothing is
		// marked, the result is 0.
		int width = markers.getWidth();
		int height = markers.getHeight();

		// restricts the image of markers to the size of the matrix of pixels
		width = Math.min(width, matrix[0].length);
		height = Math.min(height, matrix.length);

		int label = 0;

		// Only the overlap of both sizes is reset; pixels outside it keep their earlier state.
		// markers must have an alpha channel. getDataElements needs an array of the alpha raster's
		// transfer type, which is why there are byte and int branches.
		if (markers.getAlphaRaster().getTransferType() == DataBuffer.TYPE_BYTE) {
			byte[] transp = new byte[1];
			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					markers.getAlphaRaster().getDataElements(y, x, transp);
					// Any non-zero alpha marks the pixel, so even a faint stroke counts. The
					// labelling below treats label -1 as marked but not yet assigned.
					matrix[x][y].reset(transp[0] == 0 ? false : true);
				}
			}
		} else {
			int[] transp = new int[1];
			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					markers.getAlphaRaster().getDataElements(y, x, transp);
					matrix[x][y].reset(transp[0] == 0 ? false : true);
				}
			}
		}

		switch (labelingCriterion) {
		case COLOR_CONNECTED_COMPONENTS: {
			Queue<Pixel> queue = new Queue<Pixel>();

			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					Pixel pixel = matrix[x][y];

					if (pixel.getLabel() == -1) {
						// Colours are compared as full ARGB values, so the same RGB with a
						// different alpha starts a different region.
						int currentColor = markers.getRGB(y, x);

						// creates a new region
						++label;

						queue.add(pixel);
						// Pixels are labelled before they are queued, and neighbours are too, so
						// no pixel enters the queue twice.
						pixel.setLabel(label);

						// labels connected component
						while (!queue.isEmpty()) {
							pixel = queue.remove();

							// Regions grow over 8-connectivity, so pixels touching only diagonally
							// still join.
							for (Pixel neighbor : Connectivity.CONNECTIVITY_8
									.getNeighbors(matrix, pixel)) {
								if (neighbor.getLabel() == -1
										&& markers.getRGB(neighbor.getY(),
												neighbor.getX()) == currentColor) {
									neighbor.setLabel(label);
									queue.add(neighbor);
								}
							}
						}
					}
				}
			}
		}
			break;
		case COLORS: {
			HashMap<Integer, Integer> colorToLabel = new HashMap<Integer, Integer>();

			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					Pixel pixel = matrix[x][y];

					if (pixel.getLabel() == -1) {
						int currentColor = markers.getRGB(y, x);

						if (!colorToLabel.containsKey(currentColor)) {
							// Labels follow first appearance in scan order. For example, colours
							// red, blue, red across the first row give labels 1, 2, 1.
							colorToLabel.put(currentColor, ++label);
						}

						pixel.setLabel(colorToLabel.get(currentColor));
					}
				}
			}
		}
			break;
		default:
			break;
		}

		return label;
	}

	/**
	 * Get a graph of primitive catchment basins and label each of them
	 * according to a {@link LabelingCriterion}.<br>
	 * There are two possible criteria:
	 * <ol>
	 * <li><b>Connected components of the same color:</b> labels each connected
	 * component of basins of the same color with a different label.</li>
	 * <li><b>One label per color:</b> assigns the same label to all basins of
	 * the same color, no matter if they are or not on the same connected
	 * component.</li>
	 * </ol>
	 * 
	 * @param graph
	 *            of primitive catchment basins.
	 * @param markers
	 *            the image of markers that contains the input regions.
	 * @param labelingCriterion
	 *            said criterion to be used.
	 * @return the label assigned to each basin, indexed by the basin label
	 *         minus one.
	 */
	public static int[] markBasins(PrimitiveCatchmentBasinsGraph graph,
			BufferedImage markers, LabelingCriterion labelingCriterion) {
		// Entries are indexed by basin label minus one. A basin without any marked pixel stays 0.
		int[] labels = new int[graph.getNumVertices()];

		int width = Math.min(markers.getWidth(), graph.getPixels()[0].length);
		int height = Math.min(markers.getHeight(), graph.getPixels().length);

		// Per-pixel state: -1 means marked and unvisited, 0 means unmarked, and a value above 0 is
		// the region label.
		Integer[][] matrix = new Integer[height][width];

		int label = 0;

		if (markers.getAlphaRaster().getTransferType() == DataBuffer.TYPE_BYTE) {
			byte[] transp = new byte[1];

			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					markers.getAlphaRaster().getDataElements(y, x, transp);
					if (transp[0] != 0) {
						matrix[x][y] = -1;
					} else {
						matrix[x][y] = 0;
					}
				}
			}
		} else {
			int[] transp = new int[1];
			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					markers.getAlphaRaster().getDataElements(y, x, transp);
					if (transp[0] != 0) {
						matrix[x][y] = -1;
					} else {
						matrix[x][y] = 0;
					}
				}
			}
		}

		switch (labelingCriterion) {
		case COLOR_CONNECTED_COMPONENTS: {
			Queue<Pixel> queue = new Queue<Pixel>();

			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					Pixel pixel = graph.getPixels()[x][y];

					if (matrix[x][y] == -1) {
						int currentColor = markers.getRGB(y, x);

						++label;

						queue.add(pixel);
						matrix[x][y] = label;
						// Here pixel.getLabel() is the basin label, so basin labels must run from
						// 1 to getNumVertices().
						labels[pixel.getLabel() - 1] = label;

						while (!queue.isEmpty()) {
							pixel = queue.remove();

							for (Pixel neighbor : Connectivity.CONNECTIVITY_8
									.getNeighbors(graph.getPixels(), pixel)) {
								if (neighbor.getX() < height && neighbor.getY() < width
										&& matrix[neighbor.getX()][neighbor.getY()] == -1
										&& markers.getRGB(neighbor.getY(),
												neighbor.getX()) == currentColor) {
									matrix[neighbor.getX()][neighbor.getY()] = label;
									// If several regions reach the same basin, it keeps the label
									// of the last one.
									labels[neighbor.getLabel() - 1] = label;
									queue.add(neighbor);
								}
							}
						}
					}
				}
			}
		}
			break;
		case COLORS: {
			HashMap<Integer, Integer> colorToLabel = new HashMap<Integer, Integer>();

			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					Pixel pixel = graph.getPixels()[x][y];

					if (matrix[x][y] == -1) {
						int currentColor = markers.getRGB(y, x);

						if (!colorToLabel.containsKey(currentColor)) {
							colorToLabel.put(currentColor, ++label);
						}

						// The same last-write rule applies: a basin keeps the colour label of its
						// last marked pixel in scan order.
						labels[pixel.getLabel() - 1] = colorToLabel
								.get(currentColor);
					}
				}
			}
		}
			break;
		default:
			break;
		}

		return labels;
	}

	/**
	 * Gets the PixelsMap. Shows which pixels have been marked to be used
	 * during the segmentation.
	 * 
	 * @param image
	 *            a transparent image with markers.
	 * @return a map on which each true value corresponds to a pixel marked in
	 *         the image.
	 */
	public static Boolean[][] getMarkedPixels(BufferedImage image) {
		// The result is indexed [row][column] and is true where alpha is non-zero.
		int width = image.getWidth();
		int height = image.getHeight();
		Boolean[][] markedPixels = new Boolean[height][width];

		if (image.getAlphaRaster().getTransferType() == DataBuffer.TYPE_BYTE) {
			byte[] transp = new byte[1];
			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					image.getAlphaRaster().getDataElements(y, x, transp);
					markedPixels[x][y] = transp[0] == 0 ? false : true;
				}
			}
		} else {
			int[] transp = new int[1];
			for (int x = 0; x < height; x++) {
				for (int y = 0; y < width; y++) {
					image.getAlphaRaster().getDataElements(y, x, transp);
					markedPixels[x][y] = transp[0] == 0 ? false : true;
				}
			}
		}

		return markedPixels;
	}

	/**
	 * Gets an image of watershed lines from a matrix of pixels.
	 * 
	 * @param matrix
	 *            of labeled pixels (must not be empty).
	 * @param watershedColor
	 *            the color that will be used to paint the watershed lines.
	 * @param backgroundColor
	 *            a color used to fill in the background (a translucent color,
	 *            the alpha value might be important).
	 * @return a BufferedImage with watershed lines.
	 */
	public static BufferedImage paintWatershed(Pixel[][] matrix,
			Color watershedColor, Color backgroundColor) {
		int width = matrix[0].length;
		int height = matrix.length;

		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		// If backgroundColor is null, the image stays fully transparent, because a new ARGB image
		// starts with all pixels zero.
		Graphics g;

		// fill in background
		if (backgroundColor != null) {
			g = image.getGraphics();
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
			g.dispose();
		}

		// paint watershed
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				if (matrix[y][x].isWatershed()) {
					// watershedColor must be non-null whenever any pixel is a watershed pixel.
					image.setRGB(x, y, watershedColor.getRGB());
				}
			}
		}

		return image;
	}

	/**
	 * Gets an image with a colored map of catchment basins.
	 * 
	 * @param matrix
	 *            of labeled pixels (must not be empty).
	 * @param watershedColor
	 *            color to be used for the boundaries between regions. If this
	 *            parameter is null, then the basins of each region are painted
	 *            each one with a different color.
	 * @param colorSpace
	 *            an object of type {@link ColorSpace} to map labels to colors.
	 * @return a BufferedImage with colored pixels.
	 */
	public static BufferedImage paintBasins(Pixel[][] matrix,
			Color watershedColor, ColorSpace colorSpace) {
		// to get the maximum label
		int basins = 1;

		int width = matrix[0].length;
		int height = matrix.length;

		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		// get the maximum value among all labels
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				if (matrix[y][x].getLabel() > basins) {
					basins = matrix[y][x].getLabel();
				}
			}
		}

		// Because basins starts at 1, nothing is painted when the largest label is at most 1, and
		// the image stays transparent.
		if (basins > 1) {
			// fill in catchment basins
			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					// Pixels with label 0 or below stay transparent.
					if (matrix[y][x].getLabel() > 0) {
						int color;
						// A watershed pixel takes watershedColor instead of its basin colour. When
						// watershedColor is null, it gets its basin colour.
						if (watershedColor != null
								&& matrix[y][x].isWatershed()) {
							color = watershedColor.getRGB();
						} else {
							// getColor receives the pixel's label and the largest label, for
							// example label 3 out of 5.
							color = colorSpace
									.getColor(matrix[y][x].getLabel(), basins)
									.getRGB();
						}
						image.setRGB(x, y, color);
					}
				}
			}
		}

		return image;
	}
	
	/**
	 * Gets an image with a colored map of catchment basins.
	 * 
	 * @param graph
	 *            of catchment basins.
	 * @param labels
	 *            the label of each basin, indexed by the basin label minus
	 *            one.
	 * @param colorSpace
	 *            an object of type {@link ColorSpace} to map labels to colors.
	 * @return a BufferedImage with colored pixels.
	 */
	public static BufferedImage paintBasins(PrimitiveCatchmentBasinsGraph graph,
			int[] labels, ColorSpace colorSpace) {
		// to get the maximum label
		int basins = 1;

		int width = graph.getPixels()[0].length;
		int height = graph.getPixels().length;

		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		// get the maximum value among all labels
		for (int label : labels) {
			if (label > basins) {
				basins = label;
			}
		}

		// As in the matrix version, the image stays transparent when no label exceeds 1.
		if (basins > 1) {
			// fill in catchment basins
			for (PrimitiveCatchmentBasin basin : graph.getVertices()) { 
				// Basins that markBasins left unmarked pass label 0 here.
				basin.paint(image, colorSpace.getColor(labels[basin.getLabel() - 1], basins));
			}
		}

		return image;
	}

	/**
	 * Gets a gray-level image from a matrix of intensities. Maps
	 * {@link DataBuffer#TYPE_INT} (4 bytes) into {@link DataBuffer#TYPE_BYTE}
	 * (1 byte).
	 * 
	 * @param grayLevelMatrix
	 *            matrix of gray levels (must not be empty).
	 * @return BufferedImage with the same dimensions and gray-levels of the
	 *         input matrix.
	 */
	public static BufferedImage getImage(int[][] grayLevelMatrix) {
		int i, j;
		int height = grayLevelMatrix.length;
		// Reading grayLevelMatrix[0] requires at least one row; matrix rows become image rows.
		int width = grayLevelMatrix[0].length;
		int[] pixel = new int[1];
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_GRAY);

		for (i = 0; i < height; ++i) {
			for (j = 0; j < width; ++j) {
				// Values are expected in 0..255, the range that getGrayLevelMatrix produces.
				pixel[0] = grayLevelMatrix[i][j];
				image.getRaster().setPixel(j, i, pixel);
			}
		}

		return image;
	}

}
