package br.usp.ime.klava.segmentit.structures;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Class to represent the segmentation leaf in the TCL hierarchy. It is used to store the primitive catchment basins in the nodes.
 */
public class HierarchyLeaf extends HierarchyNode {
	private final PrimitiveCatchmentBasin basin;

	/**
	 * The constructor stores all the relevant information.
	 *
	 * @param tree	The TCL information used for metrics.
	 * @param basin	The primitive catchment basin stored in the node.
	 */
	public HierarchyLeaf(TreeOfCriticalLakes tree, PrimitiveCatchmentBasin basin) {
		super(tree);
		this.basin = basin;
		// The basin must be assigned before the metric runs, because the metric reads it through
		// getPrimitiveCatchmentBasin.
		metric.calculateMetric(this);
	}

	/**
	 * Returns the primitive catchment basin that this leaf represents.
	 *
	 * @return The primitive catchment basin stored in the node.
	 */
	public PrimitiveCatchmentBasin getPrimitiveCatchmentBasin() {
		return basin;
	}
	
	@Override
	public Collection<HierarchyNode> getChildren() {
		// An empty list, so recursion over children stops at the leaves.
		return Collections.emptyList();
	}

	@Override
	public MutableTreeNode buildSubTree() {
		return new DefaultMutableTreeNode(this);
	}

	@Override
	public void paint(BufferedImage image, Color color) {
		for (Pixel p : basin.getPixels()) {
			// setRGB takes x then y, so the pixel's getY() is the image column and getX() the row.
			image.setRGB(p.getY(), p.getX(), color.getRGB());
		}
	}

	@Override
	public void paintHierarchy(BufferedImage image) {
		paint(image);
	}

	@Override
	public void setThreshold(int weight) {
		// A leaf has no merge weight, so every threshold leaves it active. Ancestors decide
		// whether it is painted on its own.
		setActive(true);
	}

	@Override
	public void deactivateSubTree() {
		setActive(false);
	}

	@Override
	public String description(int deep) {
		String descr = "";
		for (int i = 0; i < deep; i++) {
			descr = new StringBuilder(descr).append("-").toString();
		}
		descr = new StringBuilder(descr).append(this.toString()).append(" leaf ").append(isActive() ? "active" : "non-active").append("\n").toString();
		return descr;
	}

	@Override
	public int getNumPixels() {
		return basin.getNumPixels();
	}
}
