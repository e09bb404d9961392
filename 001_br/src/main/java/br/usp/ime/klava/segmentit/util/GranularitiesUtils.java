/*
 * Turns a reference labeling, given as per-pixel labels or as a color image, into one label per
 * primitive catchment basin. Each basin takes the most common label among its pixels. fixLabels
 * then renumbers the basins into connected groups of equal label over the basin adjacency graph.
 */
package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.structures.Edge;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.Queue;

import java.awt.image.BufferedImage;

public class GranularitiesUtils {
	/**
	 * labels[i] belongs to the i-th basin returned by getVertices, while fixLabels reads entries
	 * by basin label minus 1, so the two orders must line up.
	 */
	public static int[] getUnifiedLabels(PrimitiveCatchmentBasinsGraph graph, Pixel[][] pixels) {
		int[] labels = new int[graph.getNumVertices()];
		int i = 0;
		for (PrimitiveCatchmentBasin basin : graph.getVertices()) {
			Statistics<Integer> estat = new Statistics<Integer>();
			for (Pixel p : basin.getPixels())
				estat.addSample(pixels[p.getX()][p.getY()].getLabel());
			labels[i++] = estat.mode().intValue();
		}
		return fixLabels(graph, labels);
	}

	public static int[] getUnifiedLabels(PrimitiveCatchmentBasinsGraph graph, BufferedImage desiredPartition) {

		// Only the overlap of the image and the pixel grid is used. Image coordinates put the
		// column first, hence getRGB(y, x).
		int width = Math.min(desiredPartition.getWidth(), graph.getPixels()[0].length);
		int height = Math.min(desiredPartition.getHeight(), graph.getPixels().length);

		int[][] matrix = new int[height][width];
		int label = 0;

		// -1 marks a cell that has not been reached yet; regions are numbered from 1.
		for (int x = 0; x < height; x++)
			for (int y = 0; y < width; y++)
				matrix[x][y] = -1;

		Queue<Pixel> queue = new Queue<Pixel>();
		// breadth-first search for equals pixels
		Pixel pixel;
		for (int x = 0; x < height; x++)
			for (int y = 0; y < width; y++) {
				pixel = graph.getPixels()[x][y];
				if (matrix[x][y] == -1) {
					int currentColor = desiredPartition.getRGB(y, x);
					label++;
					queue.add(pixel);
					matrix[x][y] = label;
					while (!queue.isEmpty()) {
						pixel = queue.remove();
						// Neighbors come from the full pixel grid, so each one is checked against
						// the cropped height and width before it is used as an index.
						for (Pixel neighbor : Connectivity.CONNECTIVITY_4.getNeighbors(graph.getPixels(), pixel)) {
							if (neighbor.getX() < height && neighbor.getY() < width
									&& matrix[neighbor.getX()][neighbor.getY()] == -1
									&& desiredPartition.getRGB(neighbor.getY(), neighbor.getX()) == currentColor) {
								matrix[neighbor.getX()][neighbor.getY()] = label;
								queue.add(neighbor);
							}
						}
					}
				}
			}

		int[] labels = new int[graph.getNumVertices()];
		int i = 0;
		for (PrimitiveCatchmentBasin basin : graph.getVertices()) {
			Statistics<Integer> estat = new Statistics<Integer>();
			for (Pixel p : basin.getPixels())
				estat.addSample(p.getX() < height && p.getY() < width ? matrix[p.getX()][p.getY()] : -1);
			labels[i++] = estat.mode().intValue();
		}
		return fixLabels(graph, labels);
	}

	/**
	 * A breadth-first search over the basin graph joins neighboring basins whose original labels
	 * are equal, and numbers the groups 1, 2, ... in visiting order; 0 marks a basin not yet
	 * visited. Equal labels that touch only through another label stay separate: the chain 1-2-3
	 * with originals 5,7,5 gives 1,2,3, while 5,5,7 gives 1,1,2. Basin labels must run from 1 to
	 * the array length.
	 */
	public static int[] fixLabels(PrimitiveCatchmentBasinsGraph graph, int[] originalLabels) {
		int label = 0;
		int[] labels = new int[originalLabels.length];
		Queue<PrimitiveCatchmentBasin> queue = new Queue<PrimitiveCatchmentBasin>();
		PrimitiveCatchmentBasin currentBasin;
		PrimitiveCatchmentBasin neighborBasin;
		for (PrimitiveCatchmentBasin basin : graph.getVertices()) {
			if (labels[basin.getLabel() - 1] == 0) {
				label++;
				queue.add(basin);
				labels[basin.getLabel() - 1] = label;
				while (!queue.isEmpty()) {
					currentBasin = queue.remove();
					for (Edge edge : graph.getNeighbors(currentBasin)) {
						// An edge may list the current basin on either side.
						if (edge.getBasin1().getLabel() == currentBasin.getLabel())
							neighborBasin = edge.getBasin2();
						else
							neighborBasin = edge.getBasin1();
						if (labels[neighborBasin.getLabel() - 1] == 0
								&& originalLabels[neighborBasin.getLabel() - 1] == originalLabels[currentBasin
										.getLabel() - 1]) {
							labels[neighborBasin.getLabel() - 1] = label;
							queue.add(neighborBasin);
						}
					}
				}
			}
		}
		return labels;
	}
}
