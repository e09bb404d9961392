package br.usp.ime.klava.segmentit.metrics;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;
import br.usp.ime.klava.segmentit.structures.HierarchyNode;

/**
 * Class to represent the depth metric, which the basins hierarchy is constructed in consideration to the basins minimum water level.
 */
public class Depth extends AbstractMetric {
	private int minimumLevel;

	@Override
	public void calculateMetric(HierarchyLeaf leaf) {
		// In the leaf singleton set, the minimum is the only value.
		minimumLevel = leaf.getPrimitiveCatchmentBasin().getMinimumLevel();
	}

	@Override
	public void calculateMetric(HierarchyInternalNode parent) {
		// Starts above any level so that the smallest child minimum wins.
		minimumLevel = Integer.MAX_VALUE;
		for (HierarchyNode child : parent.getChildren()) {
			Depth depth = (Depth)child.getMetric();
			if (depth.minimumLevel < minimumLevel) {
				minimumLevel = depth.minimumLevel;
			}
		}
	}
	
	@Override
	public int getValue(int level) {
		// Height of the water above the basin floor; for example, level 120 over minimum 100 gives
		// 20. It is negative below the minimum.
		return level - minimumLevel;
	}
}
