package br.usp.ime.klava.segmentit.metrics;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;
import br.usp.ime.klava.segmentit.structures.HierarchyNode;

/**
 * Class to represent the area metric, which represents the total number of pixels below a water level.
 */
public class Area extends AbstractMetric {
	/**
	 * area[l] is the number of basin pixels at gray level l or below, for l in 0..255.
	 */
	private int[] area;

	@Override
	public void calculateMetric(HierarchyLeaf leaf) {
		// Creates an array to store for all the possible metric water levels the correspondent metric.
		area = new int[256];
		int[] histogram = leaf.getPrimitiveCatchmentBasin().getHistogram();
		area[0] = histogram[0]; // Starts with metric for mimimum level
		// Prefix sum of the histogram; for example, counts 2, 0, 3 at levels 0..2 give area 2, 2,
		// 5.
		for (int i = 1; i < 256; i++) {
			area[i] = area[i - 1] + histogram[i];
		}
	}

	@Override
	public void calculateMetric(HierarchyInternalNode parent) {
		HierarchyNode basin1 = null;
		HierarchyNode basin2 = null;

		// There must be only 2 children always.
		for (HierarchyNode child : parent.getChildren()) {
			if (basin1 == null) {
				basin1 = child;
			} else {
				basin2 = child;
			}
		}

		// Both children must already hold computed Area metrics, because their arrays are added
		// level by level.
		Area area1 = (Area)basin1.getMetric();
		Area area2 = (Area)basin2.getMetric();

		area = new int[256];
		for (int i = 0; i < 256; i++) {
			area[i] = area1.area[i] + area2.area[i];
		}
	}
	
	@Override
	public int getValue(int level) {
		// level must lie in 0..255.
		return area[level];
	}
}
