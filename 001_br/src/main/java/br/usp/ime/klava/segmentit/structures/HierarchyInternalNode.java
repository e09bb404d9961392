package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.util.EdgeType;
import br.usp.ime.klava.segmentit.util.LoggerBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.slf4j.Logger;

/**
 * Class to represent the internal node in the TCL hierarchy. It is used to efficiently store a region resulted from merging other nodes.
 */
public class HierarchyInternalNode extends HierarchyNode {
	private static final Logger LOGGER = LoggerBuilder.getLogger();

	private final int weight;
	private final EdgeType edgeType;

	private final ArrayList<HierarchyNode> children;

	/**
	 * The constructor stores all the relevant information.
	 *
	 * @param tree		The TCL information used for metrics.
	 * @param son1		The first son in the Hierarchy Tree. For convenience any of them can be the first.
	 * @param son2		The second son in the Hierarchy Tree.
	 * @param weight	The weight to merge both children.
	 * @param edgeType	The type of the edge represented by this internal node.
	 */
	public HierarchyInternalNode(TreeOfCriticalLakes tree, HierarchyNode son1, HierarchyNode son2, int weight, EdgeType edgeType) {
		super(tree);
		// Logs the children and the edge type before they are attached.
		LOGGER.debug("new HierarchyInternalNode({}) - children: [{},{}] edgeType: {} weight: {}", getLabel(), son1, son2, edgeType, weight);
		this.weight = weight;
		this.edgeType = edgeType;
		children = new ArrayList<>(2); // Optimized for the lake implementation that uses only binary connections. Avoids the Collection growing.
		// Children are attached before the metric is computed, because calculateMetric reads them.
		// Each son must already carry its own metric.
		addChild(son1);
		addChild(son2);
		metric.calculateMetric(this);
	}

	/**
	 * Returns the tree merge value used for construction.
	 *
	 * @return The weight that merges the two children nodes.
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * Returns the type of the edge represented by this node.
	 *
	 * @return The edge type used to merge the two children nodes.
	 */
	public EdgeType getEdgeType() {
		return edgeType;
	}

	private void addChild(HierarchyNode child) {
		this.children.add(child);
		child.setParent(this);

		// A DEFAULT merge makes this node the shown region and hides the child. Any other type
		// leaves this node inactive and keeps the child's state.
		if (edgeType == EdgeType.DEFAULT) {
			setActive(true);
			child.setActive(false);
		} else {
			setActive(false);
		}
	}

	@Override
	public Collection<HierarchyNode> getChildren() {
		return children;
	}

	@Override
	public MutableTreeNode buildSubTree() {
		DefaultMutableTreeNode nodeTree = new DefaultMutableTreeNode(this);
		for (HierarchyNode child : getChildren()) {
			nodeTree.add(child.buildSubTree());
		}
		return nodeTree;
	}

	@Override
	public void paint(BufferedImage image, Color color) {
		for (HierarchyNode child : getChildren()) {
			child.paint(image, color);
		}
	}

	@Override
	public void paintHierarchy(BufferedImage image) {
		// Inactive nodes pass painting down to their children, so each path paints its first
		// active node as a single region.
		if (!isActive()) {
			for (HierarchyNode child : getChildren()) {
				child.paintHierarchy(image);
			}
		} else {
			paint(image);
		}
	}

	@Override
	public void setThreshold(int weight) {
		// A node merged above the threshold splits into its children, while one at or below it
		// shows its whole subtree as one region. For example, at threshold 50 a node of weight 60
		// recurses, and a node of weight 40 becomes active.
		if (getWeight() > weight) {
			setActive(false);
			for (HierarchyNode child : getChildren()) {
				child.setThreshold(weight);
			}
		} else {
			// Deactivating first also clears this node, so this ordering leaves only this node
			// active in the subtree.
			deactivateSubTree();
			setActive(true);
		}
	}

	@Override
	public void deactivateSubTree() {
		setActive(false);
		for (HierarchyNode child : getChildren()) {
			child.deactivateSubTree();
		}
	}

	@Override
	public String description(int deep) {
		String descr = "";
		for (int i = 0; i < deep; i++) {
			// Each depth level adds one dash, so depth 2 prefixes "--".
			descr = new StringBuilder(descr).append("-").toString();
		}
		descr = new StringBuilder(descr).append(getLabel()).append(" internal node ").append(isActive() ? "active" : "non-active").append("\n").toString();
		for (HierarchyNode child : getChildren()) {
			descr = new StringBuilder(descr).append(child.description(deep + 1)).toString();
		}
		return descr;
	}

	@Override
	public int getNumPixels() {
		int num = 0;
		for (HierarchyNode child : getChildren()) {
			// Recurses down to the leaves on every call, so the cost grows with the size of the
			// subtree.
			num += child.getNumPixels();
		}
		return num;
	}
}
