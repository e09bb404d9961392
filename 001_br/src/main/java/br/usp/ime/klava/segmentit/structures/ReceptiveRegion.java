/*
 * Holds the basins grown from a frontier basin together with a strength, and uses the hierarchy's
 * distance to the border to pick and paint a marker basin.
 */
package br.usp.ime.klava.segmentit.structures;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ReceptiveRegion {
	private final int strength;
	private final PrimitiveCatchmentBasin frontierNode;
	private final ArrayList<PrimitiveCatchmentBasin> basins;
	private final BasinsHierarchy hierarchy;
	
	public ReceptiveRegion(PrimitiveCatchmentBasin frontierNode, int strength, BasinsHierarchy hierarchy) {
		this.strength = strength;
		this.frontierNode = frontierNode;
		this.hierarchy = hierarchy;
		basins = new ArrayList<PrimitiveCatchmentBasin>();
		basins.add(frontierNode);
	}
	
	public int getStrength() {
		return strength;
	}

	public PrimitiveCatchmentBasin getFrontierNode() {
		return frontierNode;
	}

	public void addBasin(PrimitiveCatchmentBasin basin) {
		basins.add(basin);
	}

	/**
	 * Compares basins by identity, checking every pair, so the cost is the product of both sizes.
	 */
	public boolean intersects(ReceptiveRegion rr) {
		for (PrimitiveCatchmentBasin basin1: basins) {
			for (PrimitiveCatchmentBasin basin2: rr.basins) {
				if (basin1 == basin2) return true;
			}
		}

		return false;
	}

	public void paintRRandFrontierNode(BufferedImage image, Color color) {
		paintRR(image, color);
		frontierNode.paint(image, color.darker());
	}

	public void paintRR(BufferedImage image, Color color) {
		for(PrimitiveCatchmentBasin basin: basins) {
			basin.paint(image, color);
		}
	}

	public PrimitiveCatchmentBasin paintMarker(BufferedImage image, Color color) {
		PrimitiveCatchmentBasin mostDistantBasin = getMostDistantBasin();

		// A distance above 1 paints the whole basin; otherwise only its regional minimum is
		// painted.
		if (hierarchy.getDistanceToBorder(mostDistantBasin) > 1) {
			mostDistantBasin.paint(image, color);
		} else { // the marker is just a regional minimum
			mostDistantBasin.paintRegionalMinimum(image, color);
		}
		
		return mostDistantBasin;
	}

	/**
	 * Ties keep the first basin found; returns null when no basin has a distance above 0, and
	 * paintMarker would then fail on the null.
	 */
	public PrimitiveCatchmentBasin getMostDistantBasin() {
		int maxDistance = 0;
		PrimitiveCatchmentBasin mostDistantBasin = null;

		for (PrimitiveCatchmentBasin basin: basins) {
			int distance = hierarchy.getDistanceToBorder(basin);
			
			if (distance > maxDistance) {
				maxDistance = distance;
				mostDistantBasin = basin;
			}
		}
		
		return mostDistantBasin;
	}
	
	public int getNumPrimitiveCatchmentBasins() {
		return basins.size();
	}
}
