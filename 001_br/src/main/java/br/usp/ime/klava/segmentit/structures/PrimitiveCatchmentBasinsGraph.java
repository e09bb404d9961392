/*
 * Builds a region adjacency graph whose vertices are the basins labeled 1..n by a watershed (run
 * here or copied from another graph) and whose edges join basins that touch under the given
 * connectivity. Each edge is weighted by the lowest merging level found along the two basins'
 * frontier. createRAG fills the per-basin adjacency lists and the set of basins on the image
 * border. getOrderedEdges lists each edge once in Edge's natural order and caches that list until
 * an edge is added. The spanning-forest methods run Kruskal's method with UnionFind over that
 * order into a copy that shares pixels, vertices and Edge objects, and the search methods walk the
 * adjacency lists by label.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.EdgeType;
import br.usp.ime.klava.segmentit.util.ImageUtils;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.watershed.ClassicalWatershed;
import br.usp.ime.klava.segmentit.watershed.WatershedFromMarkers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This class represents a region adjacency graph of primitive catchment basins.
 */
public class PrimitiveCatchmentBasinsGraph {

	private final int width;
	private final int height;
	private final Connectivity connectivity;
	/**
	 * Indexed as pixels[x][y], as the label copy in the image-based constructor shows; each Pixel
	 * carries the basin label the graph is built from.
	 */
	private final Pixel[][] pixels;

	/**
	 * The basin with label L sits at index L - 1, which getBasin relies on.
	 */
	private List<PrimitiveCatchmentBasin> vertices;
	/**
	 * One list per basin at index label - 1; every edge is stored in the lists of both its
	 * endpoints, so a list holds all edges touching that basin.
	 */
	private ArrayList<ArrayList<Edge>> edges;
	/**
	 * Built lazily by getOrderedEdges and reset to null by createEdge and addEdge whenever a new
	 * edge is stored.
	 */
	private ArrayList<Edge> orderedEdges;
	/**
	 * Labels of basins owning at least one pixel on the matrix's outer rows or columns;
	 * distanceToTheBorders treats them as distance 1.
	 */
	private HashSet<Integer> labelsBorderBasins;
	private int numPrimitiveCBs;
	/**
	 * Per-graph flag, so setHierarchy computes basin metrics only on its first call for this
	 * graph.
	 */
	private boolean metricsCalculated = false;

	/**
	 * Copy used by the spanning-forest methods: it shares the pixel matrix and basin objects with
	 * graph but starts with empty adjacency lists, no cached order and an empty border set, so
	 * only edges later passed to addEdge appear in it.
	 */
	private PrimitiveCatchmentBasinsGraph(PrimitiveCatchmentBasinsGraph graph) {
		width = graph.width;
		height = graph.height;
		connectivity = graph.connectivity;
		pixels = graph.pixels;
		vertices = graph.vertices;
		numPrimitiveCBs = vertices.size();
		edges = new ArrayList<ArrayList<Edge>>(numPrimitiveCBs);
		for (int i = 0; i < numPrimitiveCBs; i++) {
			edges.add(new ArrayList<Edge>());
		}
		labelsBorderBasins = new HashSet<Integer>();
	}

	/**
	 * The classical watershed writes a basin label into each pixel and returns the basin count,
	 * which becomes n.
	 */
	public PrimitiveCatchmentBasinsGraph(BufferedImage image,
			Connectivity connectivity) throws ColorImageException {
		width = image.getWidth();
		height = image.getHeight();

		this.connectivity = connectivity;
		pixels = MatrixImagesUtils.getPixelsMatrix(image);
		numPrimitiveCBs = ClassicalWatershed.byIFT(pixels, connectivity);

		createRAG();
	}

	/**
	 * Markers come from thresholding the input at thresholdLevel; the marker-based watershed
	 * labels the pixels and its returned count becomes n.
	 */
	public PrimitiveCatchmentBasinsGraph(BufferedImage image, int thresholdLevel, Connectivity connectivity)
			throws ColorImageException {
		width = image.getWidth();
		height = image.getHeight();
		
		this.connectivity = connectivity;
		pixels = MatrixImagesUtils.getPixelsMatrix(image);
		
		BufferedImage markers = ImageUtils.threshold(image, thresholdLevel,
				Color.BLACK, null);
		
		numPrimitiveCBs = WatershedFromMarkers.byIFT(pixels, markers, connectivity,
				LabelingCriterion.COLOR_CONNECTED_COMPONENTS);

		createRAG();
	}

	/**
	 * The same basins as graph, with the gray levels of another image of the same size (the
	 * original image instead of the filtered one), from which edges and metrics are computed.
	 */
	public PrimitiveCatchmentBasinsGraph(PrimitiveCatchmentBasinsGraph graph, BufferedImage image)
			throws ColorImageException {
		width = graph.width;
		height = graph.height;
		connectivity = graph.connectivity;
		// Both images must have the same size: each new pixel looks up graph.pixels at its own
		// coordinates, so a larger image would index past the end of that matrix.
		pixels = MatrixImagesUtils.getPixelsMatrix(image);
		for (Pixel[] line : pixels) {
			for (Pixel p : line) {
				p.setLabel(graph.pixels[p.getX()][p.getY()].getLabel());
			}
		}
		numPrimitiveCBs = graph.numPrimitiveCBs;

		// Basins, edges and border set are rebuilt here, so weights and generator pixels come from
		// this image's gray levels while the partition stays that of graph.
		createRAG();
	}

	/**
	 * Creates the RAG of primitive catchment basins for this image.
	 */
	private void createRAG() {
		// Basins are created in label order, so vertices.get(L - 1) is basin L.
		vertices = new ArrayList<PrimitiveCatchmentBasin>(numPrimitiveCBs);
		for (int i = 1; i <= numPrimitiveCBs; i++) {
			vertices.add(new PrimitiveCatchmentBasin(null, i));
		}

		// Every pixel label must lie in 1..numPrimitiveCBs; getBasin returns null outside that
		// range and addPixel would then throw NullPointerException.
		for (Pixel[] line : pixels) {
			for (Pixel p : line) {
				getBasin(p.getLabel()).addPixel(p);
			}
		}

		edges = new ArrayList<ArrayList<Edge>>(numPrimitiveCBs);
		for (int i = 0; i < numPrimitiveCBs; i++) {
			edges.add(new ArrayList<Edge>());
		}

		// Each adjacent pixel pair with different labels reaches createEdge, which folds repeated
		// basin pairs into one edge.
		for (Pixel[] line : pixels) {
			for (Pixel pixel : line) {
				for (Pixel neighbor : connectivity.getNeighbors(pixels, pixel)) {					
					if (neighbor.getLabel() == pixel.getLabel()) continue;
					
					createEdge(pixel, neighbor);
				}
			}
		}

		labelsBorderBasins = new HashSet<Integer>();

		// Walks all four sides of the matrix; pixels[0] is read, so the image needs at least one
		// row and one column.
		for (int i = 0; i < pixels.length; i++) {
			addBorderBasin(pixels[i][0].getLabel());
			addBorderBasin(pixels[i][pixels[0].length - 1].getLabel());
		}
		for (int i = 0; i < pixels[0].length; i++) {
			addBorderBasin(pixels[0][i].getLabel());
			addBorderBasin(pixels[pixels.length - 1][i].getLabel());
		}
	}

	/**
	 * The hierarchy is assigned to every basin on each call, before the metrics loop; the metrics
	 * themselves run only once per graph.
	 */
	public void setHierarchy(BasinsHierarchy hierarchy) {
		for (PrimitiveCatchmentBasin basin: vertices) {
			basin.hierarchy = hierarchy;
		}

		if (!metricsCalculated) {
			metricsCalculated = true;

			for (PrimitiveCatchmentBasin basin: vertices) {
				basin.calculateMetrics();
			}
		}
	}

	public int getNumVertices() {
		return numPrimitiveCBs;
	}

	public List<PrimitiveCatchmentBasin> getVertices() {
		return vertices;
	}
	
	public List<Edge> getOrderedEdges() {
		if (orderedEdges == null) {
			orderedEdges = new ArrayList<Edge>(numPrimitiveCBs);

			for (int i = 0; i < numPrimitiveCBs; i++) {
				for (Edge edge: edges.get(i)) {
					// Each edge sits in two lists; keeping it only when reached through its
					// lower-labeled endpoint (basin1, as createEdge arranges) adds it once. The
					// returned list is the cached object itself.
					if (edge.getBasin1().getLabel() == i + 1) {
						orderedEdges.add(edge);
					}
				}
			}
			Collections.sort(orderedEdges);
		}

		return orderedEdges;
	}

	/**
	 * Endpoints are ordered so basin1 has the smaller label and generator pixel 1 lies in basin1,
	 * pixel 2 in basin2; getOrderedEdges and getGeneratorPixelBetween depend on this.
	 */
	private void createEdge(Pixel pixel1, Pixel pixel2) {
		PrimitiveCatchmentBasin basin1 = getBasin(pixel1.getLabel());
		PrimitiveCatchmentBasin basin2 = getBasin(pixel2.getLabel());
		// The merging level of a pixel pair is the higher gray level: pixels at 10 and 14 give 14.
		int mergingLevel =  Math.max(pixel1.getGrayLevel(), pixel2.getGrayLevel());

		PrimitiveCatchmentBasin b1;
		PrimitiveCatchmentBasin b2;
		Pixel generatorPixel1;
		Pixel generatorPixel2;
		if (basin1.getLabel() < basin2.getLabel()) {
			b1 = basin1;
			b2 = basin2;
			generatorPixel1 = pixel1;
			generatorPixel2 = pixel2;
		} else {
			b1 = basin2;
			b2 = basin1;
			generatorPixel1 = pixel2;
			generatorPixel2 = pixel1;
		}

		ArrayList<Edge> edgesB1 = edges.get(b1.getLabel() - 1);
		boolean redundantEdge = false;
		// Scanning only basin1's list suffices because every edge is in its lower label's list. An
		// existing edge is lowered only when strictly higher: a stored 14 met by a pair at 12
		// becomes 12 with the new generator pixels, while a tie keeps the first pair found.
		for (Edge edge: edgesB1) {
			if (edge.getBasin2() != b2) continue;
			redundantEdge = true;

			if (edge.getWeight() > mergingLevel) {
				edge.setWeight(mergingLevel);
				edge.setGeneratorPixel1(generatorPixel1);
				edge.setPixelGerador2(generatorPixel2);
			}

			break;
		}

		// A new edge goes into both endpoint lists and invalidates the cached order.
		if (!redundantEdge) {
			Edge edge = new Edge(mergingLevel, generatorPixel1, generatorPixel2, b1, b2, EdgeType.DEFAULT);
			edgesB1.add(edge);
			edges.get(b2.getLabel() - 1).add(edge);
			orderedEdges = null;
		}
	}

	private void addEdge(Edge edge) {
		edges.get(edge.getBasin1().getLabel() - 1).add(edge);
		edges.get(edge.getBasin2().getLabel() - 1).add(edge);
		orderedEdges = null;
	}

	private void addBorderBasin(int label) {
		labelsBorderBasins.add(label);
	}

	public List<Edge> getNeighbors(int label) {
		return edges.get(label - 1);
	}

	public List<Edge> getNeighbors(PrimitiveCatchmentBasin basin) {
		return getNeighbors(basin.getLabel());
	}

	/**
	 * Kruskal: edges are taken in sorted order and kept only when their endpoints are still in
	 * different UnionFind sets, giving one tree per connected part of the graph. Labels serve
	 * directly as UnionFind keys since UnionFind allocates n + 1 slots; n must be positive or
	 * UnionFind throws IllegalArgumentException.
	 */
	public PrimitiveCatchmentBasinsGraph getMinimumSpanningForest() {
		PrimitiveCatchmentBasinsGraph MSF = new PrimitiveCatchmentBasinsGraph(this);
		UnionFind unionFind = new UnionFind(numPrimitiveCBs);

		for(Edge edge: getOrderedEdges()) {
			int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
			int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());
			if (labelBasin1 != labelBasin2) {
				unionFind.union(labelBasin1, labelBasin2);
				MSF.addEdge(edge);
			}
		}
	
		return MSF;
	}

	/**
	 * labels maps each basin (index label - 1) to a region. Edges inside a region are joined first
	 * and marked DEFAULT, so each region is linked by its cheapest internal edges before any
	 * crossing edge; deferred crossing edges, still sorted, then join the remaining trees as
	 * EXTERNAL. Types are set on Edge objects shared with this graph.
	 */
	public PrimitiveCatchmentBasinsGraph deriveSpanningForest(int[] labels) {
		PrimitiveCatchmentBasinsGraph SF = new PrimitiveCatchmentBasinsGraph(this);
		UnionFind unionFind = new UnionFind(numPrimitiveCBs);

		ArrayList<Edge> excedentEdges = new ArrayList<Edge>();
		for (Edge edge: getOrderedEdges()) {
			if (labels[edge.getBasin1().getLabel() - 1] == labels[edge.getBasin2().getLabel() - 1]){
				int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
				int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());
				if (labelBasin1 != labelBasin2) {
					edge.setEdgeType(EdgeType.DEFAULT);
					unionFind.union(labelBasin1, labelBasin2);
					SF.addEdge(edge);
				}
			} else {
				excedentEdges.add(edge);
			}
		}

		for (Edge edge: excedentEdges) {
			int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
			int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());
			if (labelBasin1 != labelBasin2) {
				edge.setEdgeType(EdgeType.EXTERNAL);
				unionFind.union(labelBasin1, labelBasin2);
				SF.addEdge(edge);
			}
		}

		return SF;
	}
	
	/**
	 * Three passes, each in sorted order: edges inside a desired region (DEFAULT), then edges
	 * crossing desired regions but inside one original region (INTERNAL_LIMITED_REGION), then the
	 * rest (EXTERNAL). Each pass only links trees the earlier passes left apart.
	 */
	public PrimitiveCatchmentBasinsGraph deriveSpanningForest(int[] originalLabels, int[] desiredLabels) {
		PrimitiveCatchmentBasinsGraph SF = new PrimitiveCatchmentBasinsGraph(this);
		UnionFind unionFind = new UnionFind(numPrimitiveCBs);

		ArrayList<Edge> excedentEdges = new ArrayList<Edge>();
		ArrayList<Edge> externalEdgesCandidates = new ArrayList<Edge>();
		for (Edge edge: getOrderedEdges()) {
			if (desiredLabels[edge.getBasin1().getLabel() - 1] == desiredLabels[edge.getBasin2().getLabel() - 1]){
				int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
				int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());
				if (labelBasin1 != labelBasin2) {
					edge.setEdgeType(EdgeType.DEFAULT);
					unionFind.union(labelBasin1, labelBasin2);
					SF.addEdge(edge);
				}
			} else {
				excedentEdges.add(edge);
			}
		}

		for (Edge edge: excedentEdges) {
			if (originalLabels[edge.getBasin1().getLabel() - 1] == originalLabels[edge.getBasin2().getLabel() - 1]){
				int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
				int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());
				if (labelBasin1 != labelBasin2) {
					edge.setEdgeType(EdgeType.INTERNAL_LIMITED_REGION);
					unionFind.union(labelBasin1, labelBasin2);
					SF.addEdge(edge);
				}
			} else {
				externalEdgesCandidates.add(edge);
			}
		}

		for (Edge edge: externalEdgesCandidates) {
			int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
			int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());
			if (labelBasin1 != labelBasin2) {
				edge.setEdgeType(EdgeType.EXTERNAL);
				unionFind.union(labelBasin1, labelBasin2);
				SF.addEdge(edge);
			}
		}

		return SF;
	}

	/**
	 * Returns, per basin index label - 1, the edge-hop count to the nearest source, with sources
	 * at 1: both ends of any edge whose endpoints carry different labels, plus the border basins.
	 * A source's neighbor gets 2, its neighbor 3; basins no source reaches keep Integer.MAX_VALUE.
	 */
	public int[] distanceToTheBorders(int[] labels) {
		Queue<Integer> queue = new Queue<Integer>();
		int[] distances = new int[numPrimitiveCBs];
		Arrays.fill(distances, Integer.MAX_VALUE);
		
		for (Edge edge: getOrderedEdges()) {
			int labelB1 = edge.getBasin1().getLabel();
			int labelB2 = edge.getBasin2().getLabel();
			if(getLabel(labelB1, labels) != getLabel(labelB2, labels)){
				distances[labelB1 - 1] = 1;
				distances[labelB2 - 1] = 1;
				queue.addIfNotPresent(labelB1);
				queue.addIfNotPresent(labelB2);
			}
		}	

		for (int label: labelsBorderBasins) {
			distances[label - 1] = 1;
			queue.addIfNotPresent(label);
		}
		
		while (!queue.isEmpty()) {
			int currentLabel = queue.remove();
			int currentDistance = distances[currentLabel - 1];

			for (Edge edge: getNeighbors(currentLabel)) {
				int neighborLabel;
				if (edge.getBasin1().getLabel() == currentLabel) {
					neighborLabel = edge.getBasin2().getLabel();
				} else {
					neighborLabel = edge.getBasin1().getLabel();
				}

				// A basin is re-queued whenever its distance drops, so the shortest hop count
				// results whatever order the queue yields; only finite distances are dequeued, so
				// currentDistance + 1 cannot overflow.
				if (distances[neighborLabel - 1] > currentDistance + 1) {
					distances[neighborLabel - 1] = currentDistance + 1;
					queue.addIfNotPresent(neighborLabel);
				}
			}
		}
		
		return distances;
	}
	
	/**
	 * Returns the shortest path between the two basins in the same label.
	 * 
	 * @param basin1
	 * @param basin2
	 * @return the list of basins in the path (including the initial and the last basin).
	 */
	public ArrayList<PrimitiveCatchmentBasin> getPathBetween(PrimitiveCatchmentBasin basin1, PrimitiveCatchmentBasin basin2, int[] labels) {
		// The search starts from basin2 and enters only basins whose entry in labels equals
		// basin2's, recording predecessors in pred.
		int label = getLabel(basin2.getLabel(), labels);
		
		Queue<Integer> queue = new Queue<Integer>();
		int[] distance = new int[numPrimitiveCBs];
		int[] pred = new int[numPrimitiveCBs];
		Arrays.fill(distance, Integer.MAX_VALUE);
		
		distance[basin2.getLabel() - 1] = 0;
		queue.add(basin2.getLabel());
		
		while (!queue.isEmpty()) {
			int labelCurrentBasin = queue.remove();
			int currentDistance = distance[labelCurrentBasin - 1];
			
			for (Edge edge: getNeighbors(labelCurrentBasin)) {
				int labelNeighborBasin;
				if (edge.getBasin1().getLabel() == labelCurrentBasin) {
					labelNeighborBasin = edge.getBasin2().getLabel();
				} else {
					labelNeighborBasin = edge.getBasin1().getLabel();
				}
				
				if (getLabel(labelNeighborBasin, labels) != label) continue;
					
				if (distance[labelNeighborBasin - 1] > currentDistance + 1) {
					distance[labelNeighborBasin - 1] = currentDistance + 1;
					pred[labelNeighborBasin - 1] = labelCurrentBasin;
					// On reaching basin1 its distance and predecessor are already set; break ends
					// only this basin's edge scan, and the outer loop keeps draining the queue.
					if (labelNeighborBasin == basin1.getLabel()) break;
					queue.addIfNotPresent(labelNeighborBasin);
				}
			}
		}

		// basin1 was not reached: it has another label or no same-label route links it to basin2.
		// If basin1 is basin2, distance is 0 and the path holds only basin2.
		if (distance[basin1.getLabel() - 1] == Integer.MAX_VALUE) return null;
		
		ArrayList<PrimitiveCatchmentBasin> path = new ArrayList<PrimitiveCatchmentBasin>();

		// Following pred from basin1 walks back toward basin2, so the list runs from basin1 to
		// basin2.
		PrimitiveCatchmentBasin currentBasin = basin1;
		while (currentBasin != basin2) {
			path.add(currentBasin);
			currentBasin = getBasin(pred[currentBasin.getLabel() - 1]);
		}

		path.add(basin2);
		
		return path;
	}
	
	/**
	 * 
	 * @param basin1
	 * @param basin2
	 * @return The pixel between both basins that generated the merging level of both basins.
	 */
	public Pixel getGeneratorPixelBetween(PrimitiveCatchmentBasin basin1, PrimitiveCatchmentBasin basin2) {
		// The returned pixel lies in basin1: when the edge stores basin2 as its first basin,
		// basin1 is its second and generator pixel 2 is returned, and the reverse. Null when the
		// basins share no edge in this graph.
		for (Edge edge: getNeighbors(basin1)) {
			if (edge.getBasin1() == basin2) {
				return edge.getGeneratorPixel2();
			} else if (edge.getBasin2() == basin2) {
				return edge.getGeneratorPixel1();
			}
		}
		
		return null;
	}

	public Pixel[][] getPixels() {
		return pixels;
	}

	/**
	 * Labels outside 1..n, including 0, give null.
	 */
	public PrimitiveCatchmentBasin getBasin(int label) {
		if (label < 1 || label > numPrimitiveCBs) {
			return null;
		}

		return vertices.get(label - 1);
	}

	private int getLabel(int primitiveCBLabel, int[] labels) {
		return labels[primitiveCBLabel - 1];
	}

	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}

	public Connectivity getConnectivity() {
		return connectivity;
	}
}
