package br.usp.ime.klava.segmentit.watershed;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.Queue;
import br.usp.ime.klava.segmentit.util.ColorSpace;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A few segmentation methods based on the classical Watershed Transform.
 */
public class ClassicalWatershed {
	/**
	 * Applies the Watershed Transform to an Image.<br>
	 * The regional minima are located as in the algorithm by Vincent and Soille,
	 * and then used as markers for the IFT (Image Foresting Transform) algorithm.
	 *
	 * @param image Image to be segmented
	 * @param conectivity Connectivicity to use
	 *
	 * @return The segments computed by the algorithm, stored in the structure that
	 *         the algorithm used.
	 *
	 * @throws ColorImageException If the parameter <code>image</code> is a color image.
	 *
	 */
	public static Pixel[][] byIFT(BufferedImage image, Connectivity conectivity) throws ColorImageException {
		// IFT algorithm starting with regional minima as markers
		Pixel[][] pixels = locateRegionalMinima(image, conectivity);

		// For visualization purposes
		BufferedImage markers = MatrixImagesUtils.paintBasins(pixels, null, ColorSpace.DEFAULT);

		// Segment the image using the markers found above
		WatershedFromMarkers.byIFT(pixels, markers, conectivity, LabelingCriterion.COLOR_CONNECTED_COMPONENTS);

		// The labels and watershed flags are written into pixels in place.
		return pixels;
	}

	/**
	 * Applies the Watershed Transform to an Image.<br>
	 * The regional minima are located as in the algorithm by Vincent and Soille,
	 * and then used as markers for the IFT (Image Foresting Transform) algorithm.
	 *
	 * @param pixels Image to be segmented
	 * @param connectivity Connectivity to use
	 *
	 * @return The number of regional minima found in the image
	 */
	public static int byIFT(Pixel[][] pixels, Connectivity connectivity) {
		// IFT algorithm starting with regional minima as markers
		int numPrimitiveCBs = locateRegionalMinima(pixels, connectivity);

		// For visualization purposes
		BufferedImage markers = MatrixImagesUtils.paintBasins(pixels, null, ColorSpace.DEFAULT);

		// Segment the image using the markers found above
		WatershedFromMarkers.byIFT(pixels, markers, connectivity, LabelingCriterion.COLOR_CONNECTED_COMPONENTS);

		// This is the number of minima used as markers, not the number of final regions.
		return numPrimitiveCBs;
	}

	/**
	 * Finds the regional minima of an Image.<br>
	 * Based on the algorithm by Luc Vincent and Pierre Soille.
	 *
	 * @param image The Image to be processed.
	 * @param connectivity The connectivity to be used.
	 *
	 * @return The matrix of pixels of the image, labeled with the regional minima.
	 *
	 * @throws ColorImageException In case the input <code>image</code> is a color image.
	 */
	private static Pixel[][] locateRegionalMinima(BufferedImage image, Connectivity connectivity) throws ColorImageException {
		// Image represented as a matrix of pixels
		Pixel[][] pixels = MatrixImagesUtils.getPixelsMatrix(image);

		// The count is dropped; only the labels written into pixels are needed.
		locateRegionalMinima(pixels, connectivity);

		return pixels;
	}

	/**
	 * Finds the regional minima of an Image.<br>
	 * Based on the algorithm by Luc Vincent and Pierre Soille.
	 *
	 * @param pixels Image represented as a matrix of pixels, to be processed
	 * @param connectivity The connectivity to be used.
	 *
	 * @return The number of regional minima found in the image
	 */
	public static int locateRegionalMinima(Pixel[][] pixels, Connectivity connectivity) {
		// There is one bucket per gray level 0..255, so getGrayLevel must stay in that range or
		// get() throws.
		ArrayList<ArrayList<Pixel>> orderedPixels = new ArrayList<ArrayList<Pixel>>();
		Queue<Pixel> queue = new Queue<Pixel>();
		// The width is read from the first row, so at least one row is required and rows are
		// assumed to be equally long.
		int width = pixels[0].length;
		int height = pixels.length;

		// Constants
		final int MASK = -2;
		// Both sentinels are negative, so "< 0" matches either one, and ">= 0" means the pixel was
		// handled at an earlier level.
		final int EMPTY_LABEL = -1;

		// Counter for pixel labels, for the second part of the algorithm
		int currentLabel = 0;

		// Auxiliary structures for the first part of the images
		int minimumLevel = 255;
		// If there are no pixels, min stays 255 and max stays 0, so the level loop does not run
		// and 0 is returned.
		int maximumLevel = 0;

		// Initialize list of ordered pixels
		for(int i = 0; i < 256; i++) {
			orderedPixels.add(new ArrayList<Pixel>());
		}

		// Initialize the pixels' labels and store them in the array
		// Stores them so that they can be accessed by the grey level.
		for(int x = 0; x < height; x++) {
			for(int y = 0; y < width; y++) {
				pixels[x][y].setLabel(EMPTY_LABEL);

				int level = pixels[x][y].getGrayLevel();

				orderedPixels.get(level).add(pixels[x][y]);

				if(level > maximumLevel) { maximumLevel = level; }
				if(level < minimumLevel) { minimumLevel = level; }
			}
		}

		// Levels are processed in ascending order, so every neighbor with a label >= 0 here has a
		// lower gray level.
		for(int level = minimumLevel; level <= maximumLevel; level++) {
			// Mask all pixels at level l having a neighbor with a label
			// associated with a previously processed level
			for(Pixel p: orderedPixels.get(level)) {
				p.setLabel(MASK);

				for(Pixel neighbor: connectivity.getNeighbors(pixels, p)) {
					// A pixel next to an already handled lower pixel seeds the flood that marks
					// its plateau as not minimal.
					if(neighbor.getLabel() >= 0) {
						// Found a valid neighbor
						queue.add(p);
						break;
					}
				}
			}

			// Extend the basins
			while(!queue.isEmpty()) {
				Pixel pixel = queue.remove();

				// Usually, we calculate the distance from the origin and use
				// it to label the pixel but for the algorithm of finding
				// the regional minima, this value is not used, being
				// replaced by the constant value 0.

				// The original algorithm sets a value to the pixels' labels
				// (this value being a number greater than 0). For the
				// implementation of the algorithm by Luc Vincent and Pierre
				// Soille, this value cannot be wrote in the image because
				// it must be equal to 0 and the infrastructure of this
				// application is based on a watershed algorithm where 0 is a
				// value reserved for the watersheds. At the end of this part of
				// the function, the objects that have label equal to 0, are
				// considered regional minima objects.
				pixel.setLabel(0);

				// Now we label the neighbors, if possible
				for(Pixel neighbor: connectivity.getNeighbors(pixels, pixel)) {
					// This flood stays on the current level. Higher pixels still hold EMPTY_LABEL,
					// but the gray-level test excludes them.
					if(neighbor.getLabel() < 0 && neighbor.getGrayLevel() == level) {
						neighbor.setLabel(0);  // 0 value for the regional minima
						queue.add(neighbor);
					}
				}
			}

			// We re-analyze the image for pixels at same level and the
			// pixels that are in the middle of the plateaus are labeled,
			// starting all minima at this level.
			for(Pixel p: orderedPixels.get(level)) {
				// A pixel still masked has no path at this level to a lower pixel. Its connected
				// plateau is therefore a new regional minimum.
				if(p.getLabel() == MASK) {
					// Labels start at 1, so the final counter equals the number of minima. For
					// example, two separate darkest plateaus get labels 1 and 2, and 2 is
					// returned.
					currentLabel++;
					queue.add(p);
					// The label is set when the pixel is queued, so no pixel of the plateau is
					// queued twice.
					p.setLabel(currentLabel);

					while(!queue.isEmpty()) {
						Pixel pixel = queue.remove();

						for(Pixel neighbor: connectivity.getNeighbors(pixels, pixel)) {
							if(neighbor.getLabel() == MASK) {
								queue.add(neighbor);
								neighbor.setLabel(currentLabel);
							}
						}
					}
				}
			}
		}  // Next level

		// Return the number of minima found
		return currentLabel;
	}

	/**
	 * This is the algorithm proposed by Luc Vincent and Pierre Soille
	 * to Watershed segmentation.
	 * <p>Note that the implemented version uses 0 as the label 'WSHED',
	 * that represents the pixels that are not part of any region and is
	 * used by all algorithms in this library.</p>
	 *
	 * @param image Image to be processed
	 * @param conectivity Connectivity to be used
	 *
	 * @return The resulting image, with the segmented image.
	 *
	 * @throws ColorImageException In case the parameter <code>image</code> is a color image
	 */
	public static Pixel[][] byVincentSoille(BufferedImage image, Connectivity conectivity) throws ColorImageException {
		// Since we cannot have null values in the queue,
		// we use a fictitious pixel to represent a pixel
		// that does not exist.
		final Pixel FICTITIOUS_PIXEL = new Pixel(-1, -1, -1);
		// The marker is recognised by reference (==), and its -1 coordinates are never used to
		// index distances.
		ArrayList<ArrayList<Pixel>> orderedPixels = new ArrayList<ArrayList<Pixel>>();
		Queue<Pixel> queue = new Queue<Pixel>();
		int width = image.getWidth();
		// distances is indexed [row][column] like pixels, so getX() must give the row index.
		int height = image.getHeight();

		// Constants
		final int MASK = -2;
		final int EMPTY_LABEL = -1;
		// Labels above 0 are basins, 0 is a watershed line, and negative labels are not yet
		// assigned.
		final int WSHED = 0;

		// Counter for pixel labels, for the second part of the algorithm.
		int currentLabel = 0;

		// Auxiliary structures
		int[][] distances = new int[height][width];
		int minimumLevel = 255;
		int maximumLevel = 0;

		// Calculate Matrix of ordered pixels. Find
		// the range of the lowest level and highest level.
		Pixel[][] pixels = MatrixImagesUtils.getPixelsMatrix(image);

		// Initialize list of ordered pixels
		for(int i = 0; i < 256; i++) {
			orderedPixels.add(new ArrayList<Pixel>());
		}

		// Initialize the pixels' labels and store them in the array
		// Stores them so that they can be accessed by the grey level.
		for(int x = 0; x < height; x++) {
			for(int y = 0; y < width; y++) {
				pixels[x][y].setLabel(EMPTY_LABEL);

				int level = pixels[x][y].getGrayLevel();

				orderedPixels.get(level).add(pixels[x][y]);

				if(level > maximumLevel) { maximumLevel = level; }
				if(level < minimumLevel) { minimumLevel = level; }
			}
		}

		// Initialize the structures required to perform the algorithm
		int currentDistance;
		for(int level = minimumLevel; level <= maximumLevel; level++) {

			// Mask all pixels at level l having a neighbor with a label
			// associated with a previously processed level
			for(Pixel p: orderedPixels.get(level)) {
				p.setLabel(MASK);

				for(Pixel neighbor: conectivity.getNeighbors(pixels, p)) {
					// Pixels touching a basin or a watershed start the flood at distance 1.
					if(neighbor.getLabel() > 0 || neighbor.getLabel() == WSHED) {
						// Found a valid neighbor
						distances[p.getX()][p.getY()] = 1;
						queue.add(p);
						break;
					}
				}
			}

			// Propagation of influence regions
			currentDistance = 1;
			// The marker separates distance layers in the FIFO queue. For example, with [a,b,F],
			// once a and b are done and F comes out, F is queued again behind their neighbors and
			// the distance becomes 2.
			queue.add(FICTITIOUS_PIXEL);
			while(true) {
				Pixel pixel = queue.remove();

				if(pixel == FICTITIOUS_PIXEL) {
					// An empty queue right after the marker means the current level is fully
					// flooded.
					if(queue.isEmpty()) {
						// Algorithm completed
						break;
					} else {
						queue.add(FICTITIOUS_PIXEL);

						currentDistance++;
						pixel = queue.remove();
					}
				}

				for(Pixel neighbor: conectivity.getNeighbors(pixels, pixel)) {
					// Only neighbors that are already labeled and belong to a closer layer or a
					// lower level (distance 0) decide this pixel's label.
					if(distances[neighbor.getX()][neighbor.getY()] < currentDistance
							&& (neighbor.getLabel() > 0 || neighbor.getLabel() == WSHED)) {

						if(neighbor.getLabel() > 0) {
							// The first basin seen gives the pixel its label. A second, different
							// basin turns it into a watershed pixel.
							if(pixel.getLabel() == MASK || pixel.getLabel() == WSHED) {
								pixel.setLabel(neighbor.getLabel());
								pixel.setWatershed(false);
							} else if(pixel.getLabel() != neighbor.getLabel()) {
								pixel.setLabel(WSHED);
								pixel.setWatershed(true);
							}
						} else if(neighbor.getLabel() == WSHED && pixel.getLabel() == MASK) {
							pixel.setLabel(WSHED);
							pixel.setWatershed(true);
						}

					} else if(neighbor.getLabel() == MASK && distances[neighbor.getX()][neighbor.getY()] == 0) {
						distances[neighbor.getX()][neighbor.getY()] = currentDistance + 1;
						queue.add(neighbor);
					}
				}
			}

			// We re-analyze the image for pixels at same level and the
			// pixels that are in the middle of the plateaus are labeled,
			// starting all minima at this level.
			for(Pixel p: orderedPixels.get(level)) {
				// The distance is reset before the next level, because the tests above treat 0 as
				// "not reached at this level".
				distances[p.getX()][p.getY()] = 0;

				// Pixels not reached from any labeled region form new minima and get fresh labels.
				if(p.getLabel() == MASK) {
					currentLabel++;
					queue.add(p);
					p.setLabel(currentLabel);

					while(!queue.isEmpty()) {
						Pixel pixel = queue.remove();

						for(Pixel neighbor: conectivity.getNeighbors(pixels, pixel)) {
							if(neighbor.getLabel() == MASK) {
								queue.add(neighbor);
								neighbor.setLabel(currentLabel);
							}
						}
					}
				}
			}  // Next pixel at the current level
		}  // Next level

		return pixels;
	}

}
