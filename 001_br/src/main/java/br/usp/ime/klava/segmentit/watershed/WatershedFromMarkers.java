package br.usp.ime.klava.segmentit.watershed;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.structures.Edge;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.PriorityQueue;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.Cost;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;

import java.awt.image.BufferedImage;

/**
 * A few segmentation methods based on the Watershed Transform from markers.
 */
public class WatershedFromMarkers {
	/**
	 * Uses the IFT (Image Foresting Transform) algorithm.
	 *
	 * @param image Image to be segmented
	 * @param markers Markers' Image
	 * @param connectivity Connectivicity to use
	 * @param labelingCriterion Labeling criterion
	 *
	 * @return The segments computed by the algorithm, stored in the structure
	 *         that the algorithm used.
	 *
	 * @throws ColorImageException If the parameter <code>image</code> is a color image.
	 */
	public static Pixel[][] byIFT(BufferedImage image, BufferedImage markers,
			Connectivity connectivity, LabelingCriterion labelingCriterion)
					throws ColorImageException {

		// Labels are written into pixels in place; the basin count is dropped.
		Pixel[][] pixels = MatrixImagesUtils.getPixelsMatrix(image);

		byIFT(pixels, markers, connectivity, labelingCriterion);

		return pixels;
	}

	/**
	 * Uses the IFT (Image Foresting Transform) algorithm.
	 *
	 * @param pixels Image represented as a matrix of pixels, to be segmented
	 * @param markers Markers' Image
	 * @param connectivity The connectivity to be used.
	 * @param labelingCriterion Labeling criterion
	 *
	 * @return The number of basins given by the markers
	 */
	public static int byIFT(Pixel[][] pixels, BufferedImage markers,
			Connectivity connectivity, LabelingCriterion labelingCriterion) {

		// Markers are copied into the pixel labels, and label 0 means unmarked.
		int numBasins = MatrixImagesUtils.refreshMarkers(pixels, markers, labelingCriterion);

		// A priority queue of pixels (alike Queue<Pixel>, but with a mechanism
		// of priority, where the priority used is the second parameter)
		PriorityQueue<Pixel> priorityQueue = new PriorityQueue<Pixel>(255);

		// Adds all marked pixels following the order they appear in the
		// matrix of pixels
		for(Pixel[] line: pixels) {
			for(Pixel p: line) {
				// Every marked pixel seeds the queue, with its gray level as priority.
				if(p.getLabel() != 0) {
					priorityQueue.add(p, p.getGrayLevel());
				}
			}
		}

		// Algorithm
		while(!priorityQueue.isEmpty()) {
			Pixel pixel = priorityQueue.remove();

			for(Pixel neighbor: connectivity.getNeighbors(pixels, pixel)) {
				// Neighbors whose cost is not above the current pixel's are settled, so they are
				// skipped.
				if(neighbor.costGreaterThan(pixel.getCost())) {
					Cost cost = pixel.costPathToNeighbor(neighbor);

					if(neighbor.costGreaterThan(cost)) {
						// A neighbor with a finite cost was already queued, so it is taken out
						// under the priority getMax() of its current cost before being re-added.
						if(!neighbor.getCost().isInfinity()) {
							priorityQueue.remove(neighbor, neighbor.getCost().getMax());
						}
						neighbor.setCost(cost);
						neighbor.setPredecessor(pixel);

						// Propagate the label and correct the labels of
						// the successors of the neighbor
						if(neighbor.getLabel() != pixel.getLabel()) {
							neighbor.setLabel(pixel.getLabel());
							correctSuccessorsLabels(neighbor, connectivity, pixels);
						}

						priorityQueue.add(neighbor, neighbor.getCost().getMax());
					}
				}

				// Identity the watershed pixels, those pixels that belong
				// to one of the regions that are in the border (the interface)
				// between generated regions.
				if(neighbor.getLabel() != pixel.getLabel()) {
					if(!neighbor.isWatershed() && !pixel.isWatershed()) {
						neighbor.setWatershed(true);
					}
				}
			}
		}

		return numBasins;
	}


	/**
	 * Applies the IFT algorithm, using a previously calculated graph of
	 * primitive catchment basins.
	 *
	 * @param graph Graph of primitive catchment basins
	 * @param markers Image of markers
	 * @param labelingCriterion Criterion of labeling
	 *
	 * @return The labels of the resulting basins. The array that is returned is
	 * indexed by the label of the basin, minus one. So, the first basin (with
	 * label 1) is at index 0 of the array, and so on.
	 */
	public static int[] byIFT(PrimitiveCatchmentBasinsGraph graph,
			BufferedImage markers, LabelingCriterion labelingCriterion) {

		// Information of the cost during algorithm execution
		Cost[] costs = new Cost[graph.getNumVertices()];
		for(int i = 0; i < graph.getNumVertices(); i++) costs[i] = new Cost();

		// Predecessors
		PrimitiveCatchmentBasin[] preds = new PrimitiveCatchmentBasin[graph.getNumVertices()];

		// Labels of the resulting segments
		int[] labels = MatrixImagesUtils.markBasins(graph, markers, labelingCriterion);

		// A priority queue of primitive catchment basins (works like a queue,
		// but with a mechanism of priority, where the priority used is the
		// second parameter)
		PriorityQueue<PrimitiveCatchmentBasin> priorityQueue = new PriorityQueue<PrimitiveCatchmentBasin>(255);

		// Adds all catchment basins that are marked as markers into the
		// queue, following the order that they appear in the list.
		// Labels begin with 1, so the arrays are indexed by label - 1.
		for(PrimitiveCatchmentBasin b: graph.getVertices()) {
			if(labels[b.getLabel()-1] != 0) {
				priorityQueue.add(b, b.getRegionalMinimumPixel().getGrayLevel());
				// A seed's cost is the gray level of its regional minimum, with 0 steps.
				costs[b.getLabel()-1].setCost(b.getRegionalMinimumPixel().getGrayLevel(), 0);
			}
		}

		// Algorithm
		while(!priorityQueue.isEmpty()) {
			PrimitiveCatchmentBasin basin = priorityQueue.remove();

			for(Edge neighboringEdge: graph.getNeighbors(basin)) {
				PrimitiveCatchmentBasin neighbor;
				// Edges are undirected, so the endpoint that is not basin (compared by reference)
				// is the neighbor.
				if(neighboringEdge.getBasin1() == basin) {
					neighbor = neighboringEdge.getBasin2();
				} else {
					neighbor = neighboringEdge.getBasin1();
				}

				// Only consider neighbors that still are not finalized
				if(costs[neighbor.getLabel()-1].greaterThan(costs[basin.getLabel()-1])) {
					Cost cost = costPathToNeighbor(costs[basin.getLabel()-1], neighboringEdge);

					if(costs[neighbor.getLabel()-1].greaterThan(cost)) {
						if(!costs[neighbor.getLabel()-1].isInfinity()) {
							// The neighbor is removed under its old priority so that it stays in
							// the queue at most once.
							priorityQueue.remove(neighbor, costs[neighbor.getLabel()-1].getMax());
						}
						costs[neighbor.getLabel()-1] = cost;
						preds[neighbor.getLabel()-1] = basin;

						// Propagate the label and correct the labels of
						// the successors of the neighbor
						if(labels[neighbor.getLabel()-1] != labels[basin.getLabel()-1]) {
							labels[neighbor.getLabel()-1] = labels[basin.getLabel()-1];
							correctSuccessorsLabels(neighbor, graph, labels, preds);
						}

						priorityQueue.add(neighbor, costs[neighbor.getLabel()-1].getMax());
					}
				}
			}
		}

		// Each entry holds the final label of basin (index + 1).
		return labels;
	}

	/**
	 * Use geodesic saliency as a cost function
	 *
	 * @param cost Cost so far to travel the path
	 * @param edge Current edge
	 *
	 * @return The geodesic saliency of the path, plus the number of steps of the path
	 */
	private static Cost costPathToNeighbor(Cost cost, Edge edge) {
		// Use geodesic saliency as a cost function

		if(edge.getWeight() > cost.getMax()) {
			return new Cost(edge.getWeight(), 0);
		} else {
			return new Cost(cost.getMax(), cost.getDist()+1);
		}
	}

	/**
	 * Corrects the labels of all basins in the region started by the
	 * 'basin' argument of the method.
	 *
	 * @param basin Basin that starts region for correction
	 * @param graph Graph of primitive catchment basins
	 * @param labels Labels of basins
	 * @param preds Array with the predecessor of each CB
	 */
	private static void correctSuccessorsLabels(PrimitiveCatchmentBasin basin, PrimitiveCatchmentBasinsGraph graph, int[] labels, PrimitiveCatchmentBasin[] preds ) {

		for(Edge neighboringEdge: graph.getNeighbors(basin)) {
			PrimitiveCatchmentBasin neighbor;
			if(neighboringEdge.getBasin1() == basin) {
				neighbor = neighboringEdge.getBasin2();
			} else {
				neighbor = neighboringEdge.getBasin1();
			}

			// If this neighbor is a successor and has different
			// label, correct the label of the successor
			if(preds[neighbor.getLabel()-1] == basin) {
				if(labels[neighbor.getLabel()-1] != labels[basin.getLabel()-1]) {
					labels[neighbor.getLabel()-1] = labels[basin.getLabel()-1];
					correctSuccessorsLabels(neighbor, graph, labels, preds);
				}
			}
		}
	}

	/**
	 * Corrects the labels of all pixels in the region of the pixel 'pixel' argument of
	 * the method.
	 *
	 * @param pixel Pixel that starts region for correction
	 * @param connectivity Connectivity of image
	 * @param pixels Image represented as a matrix of pixels
	 */
	private static void correctSuccessorsLabels(Pixel pixel, Connectivity connectivity, Pixel[][] pixels ) {

		for(Pixel neighbor: connectivity.getNeighbors(pixels, pixel)) {
			// If this neighbor is a successor and has different
			// label, correct the label of the successor
			if(neighbor.getPredecessor() == pixel) {
				if(neighbor.getLabel() != pixel.getLabel()) {
					neighbor.setLabel(pixel.getLabel());
					correctSuccessorsLabels(neighbor, connectivity, pixels);
				}
			}
		}
	}
}
