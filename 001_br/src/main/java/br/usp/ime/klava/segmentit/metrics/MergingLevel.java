package br.usp.ime.klava.segmentit.metrics;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;

/**
 * Class to represent the merging level metric, which the basins hierarchy is constructed in consideration to the water levels where the basins were
 * merged.
 */
public class MergingLevel extends AbstractMetric {
	@Override
	public void calculateMetric(HierarchyLeaf leaf) {
	}

	@Override
	public void calculateMetric(HierarchyInternalNode parent) {
	}
	
	@Override
	public int getValue(int level) {
		// The metric is the merging level itself, so the calculateMetric methods keep no state.
		return level;
	}
}
