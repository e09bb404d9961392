/*
 * Base class for nodes of a segmentation hierarchy, whose active flags mark the nodes that
 * currently form the partition. Each node takes a fresh label and a metric object from its tree at
 * construction and gets a random colour. refine hands activity from a node to its direct children,
 * while merge deactivates the subtree and reactivates the node itself. Subclasses supply children,
 * painting, thresholding and subtree deactivation.
 */
package br.usp.ime.klava.segmentit.structures;

import br.usp.ime.klava.segmentit.metrics.AbstractMetric;
import br.usp.ime.klava.segmentit.util.LoggerBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Random;

import javax.swing.tree.MutableTreeNode;

import org.slf4j.Logger;

public abstract class HierarchyNode {
	private static final Logger LOGGER = LoggerBuilder.getLogger();

	private final int label;
	private HierarchyInternalNode parent = null;
	private boolean active = true;
	protected final AbstractMetric metric;
	private Color color;

	/**
	 * Shared unseeded generator, so node colours differ from run to run.
	 */
	private static final Random random = new Random();

	protected HierarchyNode(TreeOfCriticalLakes TCL) {
		this.label = TCL.getNextAvailableLabel();
		this.metric = TCL.getHierarchyCriterion().getMetricObject();
		randomizeColor();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getLabel() {
		return label;
	}

	public HierarchyInternalNode getParent() {
		return parent;
	}

	public void setParent(HierarchyInternalNode parent) {
		this.parent = parent;
	}

	public AbstractMetric getMetric() {
		return metric;
	}

	public abstract Collection<HierarchyNode> getChildren();

	public abstract MutableTreeNode buildSubTree();

	public abstract void paint(BufferedImage image, Color color);

	public abstract void paintHierarchy(BufferedImage image);

	public abstract void setThreshold(int threshold);

	public abstract void deactivateSubTree();

	public abstract String description(int level);

	public abstract int getNumPixels();

	/**
	 * Descomprime o nó
	 */
	public void refine() {
		LOGGER.debug("Refining {} -> {}", this, getChildren());
		// Only direct children become active; deeper descendants keep whatever flags they already
		// had.
		active = false;
		for (HierarchyNode child : getChildren()) {
			child.active = true;
		}
	}

	/**
	 * Comprime o nó
	 */
	public void merge() {
		LOGGER.debug("Merging to {}", this);
		// percorre os filhos e os desabilita
		deactivateSubTree();
		// este nó passa a ser uma folha
		active = true;
	}

	/**
	 * Zera a hierarquia deste nó, desligando-o do pai
	 */
	public void resetHierarchy() {
		// Only this node's link is cleared; the former parent's children are not touched here.
		parent = null;
	}

	public int getValue(int waterLevel) {
		return metric.getValue(waterLevel);
	}

	public HierarchyNode getMaximumBasin() {
		// Follows parent links up to the root; a node without a parent returns itself.
		HierarchyNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	public Color getColor() {
		return color;
	}

	public void randomizeColor() {
		color = new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256));
	}

	public void paint(BufferedImage image) {
		paint(image, getColor());
	}

	@Override
	public String toString() {
		// The label alone, so the debug logs in refine and merge print node labels.
		return Integer.toString(label);
	}

	public String description() {
		return description(0);
	}
}
