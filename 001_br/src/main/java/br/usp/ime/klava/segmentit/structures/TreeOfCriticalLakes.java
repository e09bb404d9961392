package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.EdgeType;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.LoggerBuilder;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;

/**
 * Implementation of the Tree of Critical Lakes (TCL) hierarchical structure.
 * <p>
 * The following aspects of the algorithms are considered :
 * <ul>
 * <li>Generalized weighted edges (flooding or generic hierarchy criteria);</li>
 * <li>Alternative spanning forest derivation (e.g. from an initial partition);</li>
 * <li>Acceleration for scale selection (pre-computing the weights);</li>
 * <li>Rebuilding the hierarchy from a desired partition;</li>
 * <li>Region of interest definition (control over merges and refinements);</li>
 * </ul>
 */
public class TreeOfCriticalLakes {

	/**
	 * The {@link org.slf4j.Logger}.
	 */
	private static final Logger LOGGER = LoggerBuilder.getLogger();

	/**
	 * The reference to the RAG generated
	 * from the Watershed Transform.
	 */
	private final PrimitiveCatchmentBasinsGraph RAG;

	/**
	 * The {@link HierarchyCriterion} adopted.
	 */
	private final HierarchyCriterion hierarchyCriterion;

	/**
	 * Direct access to the hierarchy nodes.
	 */
	private final HashMap<Integer, HierarchyNode> nodesMap;

	/**
	 * The maximum weight.
	 */
	private int maximumEdgeValue = 0;

	/**
	 * The hierarchy root node.
	 */
	private HierarchyNode hierarchyRoot;

	/**
	 * Array of edge values that correspond
	 * to each hierarchical segmentation.
	 */
	private int[] tclWeights;

	/**
	 * Sequential number of the next available label.
	 */
	private int nextAvailableLabel;

	/**
	 * Labels of the initial partition, used in the classification
	 * of the edges, in the spanning forest derivation and
	 * in the selection of the root.
	 */
	private final int[] labelsInitialPartition;

	/**
	 * Capture of the desired labels for setting a new initial partition,
	 * used in the generalization of the edge weights and
	 * in the region of interest definition.
	 */
	private int[] labelsDesiredPartition;

	/**
	 * Selected pixel from the initial partition to derive
	 * the spanning forest. Stored to facilitate the task of finding
	 * the selected partition.
	 */
	private final Point selectedPixelFromInitialPartition;

	/**
	 * Image variable used to paint the selected partition.
	 */
	private final BufferedImage imageHierarchy;

	/**
	 * The number of vertices of the hierarchy tree.
	 */
	private final int numNodes;

	public TreeOfCriticalLakes(final PrimitiveCatchmentBasinsGraph graph, final HierarchyCriterion criterion, final int[] labels, final Point selectedPixel, final int[] desiredLabels) {

		final long startTime = System.currentTimeMillis();

		this.RAG = graph;
		this.hierarchyCriterion = criterion;
        // A binary merge tree over n leaf basins has exactly n-1 internal nodes, so 4 basins give
        // 7 nodes. Leaves carry labels 1..n and internal nodes take the labels after them, which
        // is why union-find structures and adjacency lists below are sized by this count.
        this.numNodes = 2*this.RAG.getNumVertices() - 1;
		this.nodesMap = new HashMap<Integer, HierarchyNode>(numNodes);
		this.labelsInitialPartition = labels;
		this.labelsDesiredPartition = desiredLabels;
		this.selectedPixelFromInitialPartition = selectedPixel;
		// The tree is built before the image exists, so building must not paint.
		buildTCL();

		final long estimatedTime = System.currentTimeMillis() - startTime;
		final long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

        // The memory figure is shifted by 20 bits to give MiB.
        LOGGER.info("TCL: {}ms {}MB", estimatedTime, usedMemory >> 20);

        this.imageHierarchy = new BufferedImage(this.RAG.getWidth(), this.RAG.getHeight(), BufferedImage.TYPE_INT_ARGB);
	}

	public HierarchyCriterion getHierarchyCriterion() {
		return this.hierarchyCriterion;
	}

	/**
	 * Increments the sequential number and returns the new value.
	 *
	 * @return sequential number of the next available label.
	 */
	public int getNextAvailableLabel() {

		// Pre-increment: after n leaves, the first call returns n+1.
		return ++this.nextAvailableLabel;
	}

	/**
	 * Indicates the maximum sequential value of a label.
	 * Useful for iterations over all labels.
	 *
	 * @return the maximum reached value for the labels sequence
	 */
	public int getMaxLabel() {

		return this.nextAvailableLabel;
	}

	public PrimitiveCatchmentBasinsGraph getRAG() {
		return this.RAG;
	}

	public int getMaxEdgeValue() {
		return this.maximumEdgeValue;
	}

	public int getNumNodes() {
		return this.numNodes;
	}

	private void buildTCL() {

		// create the leaf nodes of the tree
		for (final PrimitiveCatchmentBasin basin : this.RAG.getVertices()) {
			putNode(new HierarchyLeaf(this, basin));
		}

		// Flooding criteria go through a spanning forest; other criteria merge regions greedily by
		// value difference.
		if (this.hierarchyCriterion.isFloodingCriterion()) {
			buildTCLFromFlooding();
		} else {
			buildGenericTCL();
		}
		buildScale();
	}

	public void weldLabels(final Collection<Integer> labelsToWeld) {

		// Every active label in labelsToWeld is replaced by the first such label met in leaf
		// order. For active labels [4, 5, 4, 6] and weld set {5, 6}, the result is [4, 5, 4, 5].
		final int[] desiredLabels = getActiveLabels();
		Integer aLabel = null;
		for (int i = 0; i < desiredLabels.length; i++) {
			if (labelsToWeld.contains(desiredLabels[i])) {
				if (aLabel == null) {
					aLabel = desiredLabels[i];
				} else {
					desiredLabels[i] = aLabel;
				}
			}
		}
		rebuildTCLUsingLabels(desiredLabels);
	}

	public void rebuildTCLUsingLabels(final int[] desiredLabels) {

		final long startTime = System.currentTimeMillis();

		this.labelsDesiredPartition = desiredLabels;

		if (this.hierarchyCriterion.isFloodingCriterion()) {
			rebuildTCLFromFlooding();
		} else {
			rebuildGenericTCL();
		}
		buildScale();

		final long estimatedTime = System.currentTimeMillis() - startTime;

        LOGGER.info("rebuild TCL: {}ms", estimatedTime);
	}

	private void buildTCLFromFlooding() {

		// derive the spanning forest
		final List<HierarchyEdge> edgesST = buildST();

		// order the non-trivial edges
		Collections.sort(edgesST);
		LOGGER.debug("Edged ST:");
		for (final HierarchyEdge edge : edgesST) {
			LOGGER.debug("{}", edge);
		}

		buildTCLFromFloodingEdges(edgesST);
	}

	private void rebuildTCLFromFlooding() {

		final HashMap<Integer, HierarchyNode> map = new HashMap<Integer, HierarchyNode>();
		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			map.put(i, getActiveBasin(i));
		}
		// rebuildST adds entries to the map it receives, so it gets a shallow copy. The original
		// still maps each leaf label to its current active basin for the second pass.
		List<HierarchyEdge> edgesST = rebuildST((HashMap<Integer, HierarchyNode>) map.clone());
		Collections.sort(edgesST);
		rebuildTCLFromFloodingEdges(edgesST, map);
	}

	/**
	 * Derives a weighted adjacency representation of the spanning forest
	 * preserving the BPT structure for the leafs.
	 *
	 * @return an adjacency list representation of the derived ST.
	 */
	protected List<HierarchyEdge> buildST() {

		final ArrayList<HierarchyEdge> edgesST = new ArrayList<HierarchyEdge>(this.RAG.getNumVertices()-1);
		final UnionFind unionFind = new UnionFind(getNumNodes());
		final HashMap<Integer, HierarchyNode> map = new HashMap<Integer, HierarchyNode>();

		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			map.put(i, getNode(i));
		}

		for (final HierarchyEdge edge : deriveSpanningForest()) {

			final int label1 = unionFind.findSet(edge.getNode1().getLabel());
			final int label2 = unionFind.findSet(edge.getNode2().getLabel());

			final HierarchyNode basin1 = map.get(label1);
			final HierarchyNode basin2 = map.get(label2);

			// Both sides are evaluated on the provisional tree built so far in spanning-forest
			// order. That tree is never put in nodesMap; only the weight survives in the returned
			// edge.
			final int weight = Math.min(basin1.getValue(edge.getWeight()), basin2.getValue(edge.getWeight()));

			final HierarchyNode parent = new HierarchyInternalNode(this, basin1, basin2, weight, edge.getEdgeType());
			edgesST.add(new HierarchyEdge(weight, edge.getNode1(), edge.getNode2(), edge.getEdgeType()));
			map.put(unionFind.union(label1, label2), parent);
		}

		// restart basins labels (at the next construction, use them)
		this.nextAvailableLabel = this.RAG.getNumVertices();

		// also reset the leaf nodes
		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			((HierarchyLeaf) getNode(i)).resetHierarchy();
		}

		return edgesST;
	}

	private List<HierarchyEdge> rebuildST(final HashMap<Integer, HierarchyNode> map) {

		final ArrayList<HierarchyEdge> edgesST = new ArrayList<HierarchyEdge>();

		// keep the current label sequence
		final int originalNextAvailableLabel = this.nextAvailableLabel;
		// Labels keep growing past 2n-1 across rebuilds, so the structure is enlarged by the
		// labels already handed out.
		final UnionFind unionFind = new UnionFind(getNumNodes() + this.nextAvailableLabel);
		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			// Seeding: each leaf is joined with its current active basin, so leaves already
			// grouped resolve to one set and are never merged again.
			unionFind.union(i, map.get(i).getLabel());
		}

		for (final HierarchyEdge edge: deriveSpanningForest()) {
			final int label1 = unionFind.findSet(edge.getNode1().getLabel());
			final int label2 = unionFind.findSet(edge.getNode2().getLabel());
			HierarchyNode basin1 = map.get(label1);
			HierarchyNode basin2 = map.get(label2);

			// The representative may be the active basin's label, which has no entry in the map.
			// It is then fetched from nodesMap and cached.
			if (basin1 == null) {

				basin1 = getNode(label1);
				map.put(label1, basin1);
			}

			if (basin2 == null) {

				basin2 = getNode(label2);
				map.put(label2, basin2);
			}

			// Both endpoints may resolve to the same active basin; merging a basin with itself is
			// skipped.
			if (basin1 != basin2) {

				final int weight = Math.min(basin1.getValue(edge.getWeight()), basin2.getValue(edge.getWeight()));

				final HierarchyNode parent = new HierarchyInternalNode(this, basin1, basin2, weight, edge.getEdgeType());
				// reset the merged basins
				basin1.resetHierarchy();
				basin2.resetHierarchy();

				edgesST.add(new HierarchyEdge(weight, edge.getNode1(), edge.getNode2(), edge.getEdgeType()));
				map.put(unionFind.union(label1, label2), parent);
			}
		}
		// restore the label sequence
		this.nextAvailableLabel = originalNextAvailableLabel;

		return edgesST;
	}

	/**
	 * Derives a non-weighted adjacency representation of the spanning forest
	 * preserving the BPT structure for the leafs.
	 *
	 * @return an adjacency list representation of a ST.
	 */
	private List<HierarchyEdge> deriveSpanningForest() {

		final EdgesByType edgesByType = classifyEdges();
		final List<HierarchyEdge> edges = new ArrayList<HierarchyEdge>(this.RAG.getNumVertices()-1);
		final UnionFind unionFind = new UnionFind(this.RAG.getNumVertices());

		// The order matters: default edges are joined first, then edges inside the limited region,
		// then external ones. External edges can therefore only join regions that are already
		// complete, and the EXTERNAL type on a parent marks a partition boundary that selectRoot,
		// refine and merge rely on.
		deriveSpanningForestEdgeType(edgesByType.defaultEdges, EdgeType.DEFAULT, unionFind, edges);
		deriveSpanningForestEdgeType(edgesByType.internalLimitedRegionEdges, EdgeType.INTERNAL_LIMITED_REGION, unionFind, edges);
		deriveSpanningForestEdgeType(edgesByType.externalEdges, EdgeType.EXTERNAL, unionFind, edges);

		return edges;
	}

	private EdgesByType classifyEdges() {

		final EdgesByType edgesByType = new EdgesByType();

		if ((this.labelsInitialPartition != null) || (this.labelsDesiredPartition != null)) {

			if ((this.labelsInitialPartition != null) && (this.labelsDesiredPartition == null)) {

				for (final Edge e : this.RAG.getOrderedEdges()) {

					// Partition label arrays are indexed by leaf label minus one, because leaf
					// labels start at 1.
					if (this.labelsInitialPartition[e.getBasin1().getLabel() - 1] == this.labelsInitialPartition[e.getBasin2().getLabel() - 1]) {
						edgesByType.defaultEdges.add(e);
					} else {
						edgesByType.externalEdges.add(e);
					}
				}
			} else {
				// desiredLabels exists
				for (final Edge e : this.RAG.getOrderedEdges()) {

					// Does edge e cross a limit of the desired partition?
					if (this.labelsDesiredPartition[e.getBasin1().getLabel() - 1] == this.labelsDesiredPartition[e.getBasin2().getLabel() - 1]) {
						edgesByType.defaultEdges.add(e);
					} else {

						// Is initial available and the next verification is required?
						if ((this.labelsInitialPartition != null) && (this.labelsInitialPartition[e.getBasin1().getLabel() - 1] != this.labelsInitialPartition[e.getBasin2().getLabel() - 1])) {
							edgesByType.externalEdges.add(e);
						} else {
							edgesByType.internalLimitedRegionEdges.add(e);
						}
					}
				}
			}

		} else {
			// With no partition at all, every edge is a default edge, in the graph's order.
			edgesByType.defaultEdges = this.RAG.getOrderedEdges();
		}

		LOGGER.debug("Desired labels: {}", this.labelsDesiredPartition);
		LOGGER.debug("Initial labels: {}", this.labelsInitialPartition);
		LOGGER.debug("Default edges ({})", edgesByType.defaultEdges.size());
		for (final Edge e : edgesByType.defaultEdges) {
			LOGGER.debug("\t{}", e);
		}

		LOGGER.debug("Internal edges ({})", edgesByType.internalLimitedRegionEdges.size());
		for (final Edge e : edgesByType.internalLimitedRegionEdges) {
			LOGGER.debug("\t{}", e);
		}

		LOGGER.debug("External edges ({})", edgesByType.externalEdges.size());
		for (final Edge e : edgesByType.externalEdges) {
			LOGGER.debug("\t{}", e);
		}

		return edgesByType;
	}

	private void deriveSpanningForestEdgeType(final  List<Edge> originalEdges, final EdgeType edgeType, final UnionFind unionFind, final List<HierarchyEdge> edges) {

		for (final Edge edge: originalEdges) {

			final int labelBasin1 = unionFind.findSet(edge.getBasin1().getLabel());
			final int labelBasin2 = unionFind.findSet(edge.getBasin2().getLabel());

			if (labelBasin1 != labelBasin2) {
				unionFind.union(labelBasin1, labelBasin2);

				edges.add(
						new HierarchyEdge(
								edge.getWeight(),
								getNode(edge.getBasin1().getLabel()),
								getNode(edge.getBasin2().getLabel()),
								edgeType
								)
						);
			}
		}
	}

	/**
	 * Builds the TCL implementation considering the specified edge weighting
	 * (already represented as a spanning forest).
	 *
	 * @param edgesST edges of the spanning forest
	 */
	private void buildTCLFromFloodingEdges(final List<HierarchyEdge> edgesST) {

		HierarchyNode basin1 = null;
		HierarchyNode basin2 = null;
		HierarchyNode lastCL = null;
		final UnionFind unionFind = new UnionFind(getNumNodes());
		final HashMap<Integer, HierarchyNode> map = new HashMap<Integer, HierarchyNode>();

		for (int j = 1; j <= this.RAG.getNumVertices(); j++) {
			map.put(j, getNode(j));
		}

		for (final HierarchyEdge edgeST : edgesST) {

			final int label1 = unionFind.findSet(edgeST.getNode1().getLabel());
			final int label2 = unionFind.findSet(edgeST.getNode2().getLabel());

			basin1 = map.get(label1);
			basin2 = map.get(label2);

			lastCL = new HierarchyInternalNode(this, basin1, basin2, edgeST.getWeight(), edgeST.getEdgeType());

			putNode(lastCL);

			map.put(unionFind.union(label1, label2), lastCL);

			if (edgeST.getWeight() > this.maximumEdgeValue) {
				this.maximumEdgeValue = edgeST.getWeight();
			}
		}
		// With no spanning-forest edges, lastCL stays null, so the graph needs at least two
		// connected basins here.
		selectRoot(lastCL);
	}

	/**
	 * Rebuilds the TCL from the specified list of Spanning Forest edges
	 * (already represented as a list of hierarchy edges).
	 *
	 * @param edgesST list of edges for building ST.
	 * @param map active basin of each leaf label.
	 */
	private void rebuildTCLFromFloodingEdges(final List<HierarchyEdge> edgesST, final HashMap<Integer, HierarchyNode> map) {

		HierarchyNode basin1 = null;
		HierarchyNode basin2 = null;
		HierarchyNode lastCL = null;
		final UnionFind unionFind = new UnionFind(getNumNodes() + this.nextAvailableLabel);

		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			unionFind.union(i, map.get(i).getLabel());
		}

		for (final HierarchyEdge edgeST : edgesST) {

			final int label1 = unionFind.findSet(edgeST.getNode1().getLabel());
			final int label2 = unionFind.findSet(edgeST.getNode2().getLabel());

			basin1 = map.get(label1);
			basin2 = map.get(label2);

			if (basin1 == null) {
				basin1 = getNode(label1);
			}

			if (basin2 == null) {
				basin2 = getNode(label2);
			}

			lastCL = new HierarchyInternalNode(this, basin1, basin2, edgeST.getWeight(), edgeST.getEdgeType());

			putNode(lastCL);

			map.put(unionFind.union(label1, label2), lastCL);

			if (edgeST.getWeight() > this.maximumEdgeValue) {
				this.maximumEdgeValue = edgeST.getWeight();
			}
		}
		selectRoot(lastCL);
	}

	private void selectRoot(final HierarchyNode node) {
		LOGGER.debug("TreeOfCriticalLakes.selectRoot(): {}", node);
		if (!node.isActive() && this.labelsInitialPartition != null) {
			// try to select a sub-region of the last partition
			this.hierarchyRoot = getActiveBasin(this.selectedPixelFromInitialPartition.x, this.selectedPixelFromInitialPartition.y);

			// The root climbs from the selected pixel's basin but stops below the first EXTERNAL
			// parent. It is then the subtree of the selected initial region.
			while ((this.hierarchyRoot.getParent() != null) && (this.hierarchyRoot.getParent().getEdgeType() != EdgeType.EXTERNAL)) {
				this.hierarchyRoot = this.hierarchyRoot.getParent();
			}
		} else {
			this.hierarchyRoot = node;
		}
		LOGGER.debug("Selected root: {}", this.hierarchyRoot);
	}

	/**
	 * Returns the active basin selected in the currently partition
	 * for a given the x-y coordinate.
	 *
	 * @param x real x-coordinate of the pixel.
	 * @param y real y-coordinate of the pixel.
	 * @return label of the active basin that corresponds to the input pixel.
	 */
	public int getLabelActiveBasin(final int x, final int y) {
		return getActiveBasin(x, y).getLabel();
	}

	/**
	 * Finds the active basin that represents an input pixel with
	 * the given x-y coordinate.
	 *
	 * @param x real x-coordinate of the pixel.
	 * @param y real y-coordinate of the pixel.
	 * @return active basin that corresponds to the input pixel.
	 */
	public HierarchyNode getActiveBasin(final int x, final int y) {
		// Pixels are stored row first, so y comes before x.
		return getActiveBasin(this.RAG.getPixels()[y][x].getLabel());
	}

	/**
	 * Finds the active basin in the hierarchy that
	 * contains the node with the given label.
	 *
	 * @param label label of a node.
	 * @return active basin that contains the node.
	 */
	private HierarchyNode getActiveBasin(final int label) {

		HierarchyNode node = getNode(label);

		// This relies on every leaf having an active ancestor; the loop follows parents until one
		// is active.
		while (!node.isActive()) {
			node = node.getParent();
		}
		return node;
	}

	/**
	 * Returns the hierarchy node with the given label.
	 */
	public HierarchyNode getNode(final int label) {
		return this.nodesMap.get(label);
	}

	/**
	 * Add a node to the hierarchy.
	 * @param node HierarchyNode
	 */
    private void putNode(final HierarchyNode node) {
        this.nodesMap.put(node.getLabel(), node);
    }

	/**
	 * Builds the TCL implementation for a non-flooding
	 * hierarchy criterion.
	 */
	private void buildGenericTCL() {

		final EdgesByType edgesByType = classifyEdges();
		// One union-find is shared by all edge types, so later types see the regions formed by
		// earlier ones.
		final UnionFind unionFind = new UnionFind(getNumNodes());
		final HashMap<Integer, HierarchyNode> map = new HashMap<Integer, HierarchyNode>();

		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			map.put(i, getNode(i));
		}

		// From the default edges...
		HierarchyNode lastCL = buildGenericTCLEdgeType(edgesByType.defaultEdges, EdgeType.DEFAULT, unionFind, map);

		if (!edgesByType.internalLimitedRegionEdges.isEmpty()) {
			lastCL = buildGenericTCLEdgeType(edgesByType.internalLimitedRegionEdges, EdgeType.INTERNAL_LIMITED_REGION, unionFind, map);
		}

		if (!edgesByType.externalEdges.isEmpty()) {
			lastCL = buildGenericTCLEdgeType(edgesByType.externalEdges, EdgeType.EXTERNAL, unionFind, map);
		}
		selectRoot(lastCL);
	}

	/**
	 * Rebuilds the TCL (already created), but now considering
	 * custom parameters.
	 */
	private void rebuildGenericTCL() {

		final EdgesByType edgesByType = classifyEdges();
		// Each leaf is first joined with its active basin, so rebuilding starts from the current
		// partition and not from the bare leaves.
		final UnionFind unionFind = new UnionFind(getNumNodes() + this.nextAvailableLabel);
		final HashMap<Integer, HierarchyNode> map = new HashMap<Integer, HierarchyNode>();

		for (int i = 1; i <= this.RAG.getNumVertices(); i++) {
			final HierarchyNode node = getActiveBasin(i);
			map.put(i, node);
			unionFind.union(i, node.getLabel());
		}

		// From the default edges...
		HierarchyNode lastCL = rebuildGenericTCLEdgeType(edgesByType.defaultEdges, EdgeType.DEFAULT, unionFind, map);

		if (!edgesByType.internalLimitedRegionEdges.isEmpty()) {

			final HierarchyNode lastCLAux = rebuildGenericTCLEdgeType(edgesByType.internalLimitedRegionEdges, EdgeType.INTERNAL_LIMITED_REGION, unionFind, map);
			// A pass over an edge type that merges nothing returns null, and the earlier last node
			// is kept.
			if (lastCLAux != null) {
				lastCL = lastCLAux;
			}
		}

		if (!edgesByType.externalEdges.isEmpty()) {

			final HierarchyNode lastCLAux = rebuildGenericTCLEdgeType(edgesByType.externalEdges, EdgeType.EXTERNAL, unionFind, map);
			if (lastCLAux != null) {
				lastCL = lastCLAux;
			}
		}
		selectRoot(lastCL);
	}

	private HierarchyNode buildGenericTCLEdgeType(final List<Edge> originalEdges, final EdgeType edgeType, final UnionFind unionFind, final HashMap<Integer, HierarchyNode> map) {

		final ArrayList<ArrayList<HierarchyEdge>> adjacentEdges = new ArrayList<ArrayList<HierarchyEdge>>(getNumNodes());

		for (int i = 0; i < getNumNodes(); i++) {
			adjacentEdges.add(new ArrayList<HierarchyEdge>());
		}

		// Greedy region merging: the cheapest edge is merged first. The key is the absolute
		// difference of the two nodes' values.
		final PriorityQueue<HierarchyEdge> edges = new PriorityQueue<HierarchyEdge>(256);

		for (final Edge e : originalEdges) {

			final HierarchyLeaf leaf1 = (HierarchyLeaf) getNode(e.getBasin1().getLabel());
			final HierarchyLeaf leaf2 = (HierarchyLeaf) getNode(e.getBasin2().getLabel());

			final int weight = Math.abs(leaf1.getValue(0) - leaf2.getValue(0));
			final HierarchyEdge edge = new HierarchyEdge(weight, leaf1, leaf2, edgeType);

			edges.add(edge, edge.getWeight());
			adjacentEdges.get(leaf1.getLabel()-1).add(edge);
			adjacentEdges.get(leaf2.getLabel()-1).add(edge);

		}

		HierarchyNode lastCL = null;
		int weigths = 0;
		int lastWeight = -1;

		while (!edges.isEmpty()) {

			HierarchyEdge edge = edges.remove();

			final int label1 = unionFind.findSet(edge.getNode1().getLabel());
			final int label2 = unionFind.findSet(edge.getNode2().getLabel());

			if (label1 != label2) {

				HierarchyNode basin1 = map.get(label1);
				HierarchyNode basin2 = map.get(label2);

				if (edge.getWeight() != lastWeight) {
					lastWeight = edge.getWeight();
					weigths++;
				}

				// The node weight is the rank of the merge level, not the raw edge weight. The
				// rank goes up by one each time the popped weight changes, so popped weights 3, 3,
				// 7, 5 give levels 1, 1, 2, 3. The counter is local, so each edge type starts
				// again at level 1.
				lastCL = new HierarchyInternalNode(this, basin1, basin2, weigths, edge.getEdgeType());
				putNode(lastCL);

				unionFind.union(label1, label2);
				// After the two sets are joined, the new node's label joins them too, and the map
				// is keyed by the resulting representative.
				map.put(unionFind.union(label1, lastCL.getLabel()), lastCL);

				if (weigths > this.maximumEdgeValue) {
					this.maximumEdgeValue = weigths;
				}

				final HashSet<Integer> neighbors = new HashSet<Integer>();

				for (final HierarchyEdge e : adjacentEdges.get(basin1.getLabel()-1)) {
					neighbors.add(map.get(unionFind.findSet(e.getNode1().getLabel())).getLabel());
					neighbors.add(map.get(unionFind.findSet(e.getNode2().getLabel())).getLabel());
					// Every edge of the two merged nodes is taken out of the queue. Each distinct
					// neighbour is then reconnected to the new node with a weight recomputed from
					// its value.
					edges.remove(e, e.getWeight());
				}

				for (final HierarchyEdge e : adjacentEdges.get(basin2.getLabel()-1)) {
					neighbors.add(map.get(unionFind.findSet(e.getNode1().getLabel())).getLabel());
					neighbors.add(map.get(unionFind.findSet(e.getNode2().getLabel())).getLabel());
					edges.remove(e, e.getWeight());
				}
				// Both endpoints of the merged edge now resolve to the new node, which must not
				// become its own neighbour.
				neighbors.remove(lastCL.getLabel());

				adjacentEdges.get(basin1.getLabel()-1).clear();
				adjacentEdges.get(basin2.getLabel()-1).clear();

				for (final Integer n : neighbors) {

					basin1 = getNode(n);
					final int weight = Math.abs(lastCL.getValue(0) - basin1.getValue(0));

					final HierarchyEdge newEdge = new HierarchyEdge(weight, basin1, lastCL, edgeType);
					edges.add(newEdge, weight);
					adjacentEdges.get(basin1.getLabel()-1).add(newEdge);
					adjacentEdges.get(lastCL.getLabel()-1).add(newEdge);
				}

			}
		}
		return lastCL;
	}

	private HierarchyNode rebuildGenericTCLEdgeType(final List<Edge> originalEdges, final EdgeType edgeType, final UnionFind unionFind, final HashMap<Integer, HierarchyNode> map) {

		final int numNodes = getNumNodes() + this.nextAvailableLabel;
		final ArrayList<ArrayList<HierarchyEdge>> adjacentEdges = new ArrayList<ArrayList<HierarchyEdge>>(numNodes);

		for (int i = 0; i < numNodes; i ++) {
			adjacentEdges.add(new ArrayList<HierarchyEdge>());
		}

		final PriorityQueue<HierarchyEdge> edges = new PriorityQueue<HierarchyEdge>(256);

		for (final Edge e : originalEdges) {
			final int label1 = e.getBasin1().getLabel();
			final int label2 = e.getBasin2().getLabel();

			// Edges whose endpoints already share an active basin produce no merge. The
			// representative is mapped to the node carrying its label instead.
			if (unionFind.findSet(label1) == unionFind.findSet(label2)) {
				final int label = unionFind.findSet(label1);
				map.put(label, getNode(label));
				continue;
			}
			final HierarchyLeaf leaf1 = (HierarchyLeaf) getNode(label1);
			final HierarchyLeaf leaf2 = (HierarchyLeaf) getNode(label2);
			final int weight = Math.abs(leaf1.getValue(0) - leaf2.getValue(0));
			final HierarchyEdge edge = new HierarchyEdge(weight, leaf1, leaf2, edgeType);

			edges.add(edge, edge.getWeight());
			adjacentEdges.get(leaf1.getLabel()-1).add(edge);
			adjacentEdges.get(leaf2.getLabel()-1).add(edge);
		}

		HierarchyNode lastCL = null;
		int weigths = 0;
		int lastWeight = -1;

		while (!edges.isEmpty()) {

			final HierarchyEdge edge = edges.remove();

			final int label1 = unionFind.findSet(edge.getNode1().getLabel());
			final int label2 = unionFind.findSet(edge.getNode2().getLabel());

			if (label1 != label2) {

				HierarchyNode basin1 = map.get(label1);
				HierarchyNode basin2 = map.get(label2);

				if (basin1 == null) {
					basin1 = getNode(label1);
				}

				if (basin2 == null) {
					basin2 = getNode(label2);
				}

				if (edge.getWeight() != lastWeight) {
					lastWeight = edge.getWeight();
					weigths++;
				}

				lastCL = new HierarchyInternalNode(this, basin1, basin2, weigths, edge.getEdgeType());
				putNode(lastCL);

				unionFind.union(label1, label2);
				map.put(unionFind.union(label1, lastCL.getLabel()), lastCL);

				if (weigths > this.maximumEdgeValue) {
					this.maximumEdgeValue = weigths;
				}

				final HashSet<Integer> neighbors = new HashSet<Integer>();

				for (final HierarchyEdge e : adjacentEdges.get(basin1.getLabel()-1)) {
					neighbors.add(map.get(unionFind.findSet(e.getNode1().getLabel())).getLabel());
					neighbors.add(map.get(unionFind.findSet(e.getNode2().getLabel())).getLabel());
					edges.remove(e, e.getWeight());
				}

				for (final HierarchyEdge e : adjacentEdges.get(basin2.getLabel()-1)) {
					neighbors.add(map.get(unionFind.findSet(e.getNode1().getLabel())).getLabel());
					neighbors.add(map.get(unionFind.findSet(e.getNode2().getLabel())).getLabel());
					edges.remove(e, e.getWeight());
				}
				neighbors.remove(lastCL.getLabel());

				adjacentEdges.get(basin1.getLabel()-1).clear();
				adjacentEdges.get(basin2.getLabel()-1).clear();

				for (final Integer n : neighbors) {

					basin1 = getNode(n);
					final int weight = Math.abs(lastCL.getValue(0) - basin1.getValue(0));

					final HierarchyEdge newEdge = new HierarchyEdge(weight, basin1, lastCL, edgeType);
					edges.add(newEdge, weight);
					adjacentEdges.get(basin1.getLabel()-1).add(newEdge);
					adjacentEdges.get(lastCL.getLabel()- 1).add(newEdge);
				}
			}
		}
		return lastCL;
	}

	private void buildScale() {

		// TreeSet keeps the distinct weights sorted ascending.
		final Set<Integer> weights = new TreeSet<Integer>();
		final Queue<HierarchyInternalNode> criticalLakesQueue = new Queue<HierarchyInternalNode>();

		if (this.hierarchyRoot instanceof HierarchyInternalNode) {

			final HierarchyInternalNode lake = (HierarchyInternalNode) this.hierarchyRoot;
			criticalLakesQueue.add(lake);
		}

		while (!criticalLakesQueue.isEmpty()) {

			final HierarchyInternalNode currentLake = criticalLakesQueue.remove();
			weights.add(currentLake.getWeight());

			for (final HierarchyNode child: currentLake.getChildren()) {

				if (child instanceof HierarchyInternalNode) {

					final HierarchyInternalNode lake = (HierarchyInternalNode) child;
					criticalLakesQueue.add(lake);
				}
			}
		}
		// Slot 0 stands for the initial partition. Weights {2, 5, 9} give [-1, 2, 5, 9]; a leaf
		// root gives [-1].
		this.tclWeights = new int[weights.size() + 1];
		int weightsCounter = 1;
		this.tclWeights[0] = -1; // default index for the initial partition
		final Iterator<Integer> itWeights = weights.iterator();

		while (itWeights.hasNext()) {
			this.tclWeights[weightsCounter++] = itWeights.next();
		}
		LOGGER.debug("Weights: {}", this.tclWeights);
	}

	public int[] getWeights() {
		return this.tclWeights;
	}

	public void setThreshold(final int threshold) {
		LOGGER.debug("Setting threshold to {}", threshold);
		this.hierarchyRoot.setThreshold(threshold);
	}

	public BufferedImage paintSelectedPartition(final boolean onlySelectedRegion) {

		if (onlySelectedRegion) {
			final Graphics2D graphics = (Graphics2D) this.imageHierarchy.getGraphics();
			// DST_OUT with full alpha clears the whole image to transparent, so only the root
			// subtree stays visible. The other branch paints over the previous content.
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0f));
			graphics.fillRect(0, // x
					0, // y
					RAG.getWidth(), // width
					RAG.getHeight() // height
					);
			graphics.dispose();
			this.hierarchyRoot.paintHierarchy(this.imageHierarchy);
		} else {
			this.hierarchyRoot.getMaximumBasin().paintHierarchy(this.imageHierarchy);
		}
		return this.imageHierarchy;
	}

	/**
	 * Fills the image to represent the partition selected
	 * by the hierarchy node given.
	 *
	 * @param hierarchyNode node that will be painted.
	 * @return the painted image.
	 */
	public BufferedImage paintSelectedPartition(final HierarchyNode hierarchyNode) {

		hierarchyNode.paintHierarchy(this.imageHierarchy);
		return this.imageHierarchy;
	}

	public int[] getActiveLabels() {

		final int[] activeLabels = new int[this.RAG.getNumVertices()];

		for (int i = 0; i < activeLabels.length; i++) {
			activeLabels[i] = getActiveBasin(i + 1).getLabel();
		}
		return activeLabels;
	}

	public HierarchyNode refine(final int x, final int y) {

		HierarchyNode basin = getActiveBasin(x, y);

		if (basin instanceof HierarchyInternalNode) {
			final HierarchyInternalNode lake = (HierarchyInternalNode) basin;

			// With an initial partition, a lake just below an EXTERNAL parent may only be refined
			// when it is the selected root. isRefineEnabled must keep the same rule.
			if (isDerivedFromInitialPartition() && (lake.getParent() != null) && (lake.getParent().getEdgeType() == EdgeType.EXTERNAL)) {
				if (lake == this.hierarchyRoot) {
					lake.refine();
					return lake;
				} else {
					return null;
				}
			} else {
				lake.refine();
				return lake;
			}
		}
		return null;
	}

	public boolean isRefineEnabled(final int x, final int y) {

		final HierarchyNode basin = getActiveBasin(x, y);

		if (basin instanceof HierarchyInternalNode) {
			final HierarchyInternalNode lake = (HierarchyInternalNode) basin;

			if (isDerivedFromInitialPartition() && (lake.getParent() != null) && (lake.getParent().getEdgeType() == EdgeType.EXTERNAL)) {

				if (lake == this.hierarchyRoot) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	public HierarchyNode merge(final int x, final int y) {

		HierarchyNode basin = getActiveBasin(x, y);

		// The root is never merged. With an initial partition, merging across an EXTERNAL parent
		// would leave the selected region, so it is refused.
		if (basin != this.hierarchyRoot) {

			if (isDerivedFromInitialPartition() && (basin.getParent().getEdgeType() == EdgeType.EXTERNAL)) {
				return null;
			} else {
				basin = basin.getParent();
				basin.merge();
				return basin;
			}
		}
		return null;
	}

	public boolean isMergeEnabled(final int x, final int y) {

		final HierarchyNode basin = getActiveBasin(x, y);

		if (basin != this.hierarchyRoot) {

			if (isDerivedFromInitialPartition() && (basin.getParent().getEdgeType() == EdgeType.EXTERNAL)) {
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean belongsToEnabledRegion(final int x, final int y) {

		if (!isDerivedFromInitialPartition()) {
			return true;
		}
		HierarchyNode basin = getActiveBasin(x, y);

		// The pixel is in the enabled region only if the root is among the ancestors of its active
		// basin.
		while (basin != null) {
			if (basin == this.hierarchyRoot) {
				return true;
			}
			basin = basin.getParent();
		}
		return false;
	}

	/**
	 * @return whether the hierarchy root is active.
	 */
	public boolean isRootActive() {
		return this.hierarchyRoot.isActive();
	}

	public int getEdgeWeightIndex(final int index) {
		return this.tclWeights[index];
	}

	/**
	 * Indicates whether the hierarchy derived with an initial partition
	 * that restricts the new hierarchy to be a descendent of the subtree
	 * built from the selected partition.
	 *
	 * @return <b>true</b> if a pixel of the initial partition was selected.
	 */
	public boolean isDerivedFromInitialPartition() {
		// This depends only on whether a pixel was selected, not on the label arrays.
		if (this.selectedPixelFromInitialPartition != null) {
			return true;
		}
		return false;
	}

	public HierarchyNode getHierarchyRoot() {
		return this.hierarchyRoot;
	}

	private class EdgesByType {

		public List<Edge> defaultEdges = new ArrayList<Edge>();
		public List<Edge> internalLimitedRegionEdges = new ArrayList<Edge>();
		public List<Edge> externalEdges = new ArrayList<Edge>();

		public EdgesByType() {}
	}

	/**
	 * Sets random colors to the hierarchy nodes.
	 */
	public void randomizeColors() {

		for (final HierarchyNode node : this.nodesMap.values()) {
			node.randomizeColor();
		}
	}
}
