package br.usp.ime.klava.segmentit.metrics;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;
import br.usp.ime.klava.segmentit.structures.HierarchyNode;

/**
 * Class to represent the volume metric, which the basins hierarchy is constructed in consideration to the sum of the area for all the possible water
 * levels.
 */
public class Volume extends AbstractMetric {
	/**
	 * volume[l] is the sum of area over levels 0..l, a running total of the cumulative histogram.
	 */
	private int volume[];

	@Override
	public void calculateMetric(HierarchyLeaf leaf) {
		int[] area = new int[256];
		// Creates an array to store for all the possible metric water levels the correspondent metric.
		volume = new int[256];
		int[] histogram = leaf.getPrimitiveCatchmentBasin().getHistogram();
		area[0] = volume[0] = histogram[0]; // Starts with metric for mimimum level
		for (int i = 1; i < 256; i++) {
			area[i] = area[i - 1] + histogram[i];
			// For example, histogram 2, 0, 3 gives area 2, 2, 5 and volume 2, 4, 9.
			volume[i] = volume[i - 1] + area[i];
		}
	}

	@Override
	public void calculateMetric(HierarchyInternalNode parent) {
		// This implementation has only 2 children always.
		HierarchyNode basin1 = null;
		HierarchyNode basin2 = null;

		for (HierarchyNode child : parent.getChildren()) {
			if (basin1 == null) {
				basin1 = child;
			} else {
				basin2 = child;
			}
		}

		// Both children must already hold computed Volume metrics. Volumes add level by level
		// because areas do.
		Volume volume1 = (Volume)basin1.getMetric();
		Volume volume2 = (Volume)basin2.getMetric();

		volume = new int[256];
		for (int i = 0; i < 256; i++) {
			volume[i] = volume1.volume[i] + volume2.volume[i];
		}
	}

	@Override
	public int getValue(int level) {
		// level must lie in 0..255.
		return volume[level];
	}
}
