package br.usp.ime.klava.segmentit.metrics;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;
import br.usp.ime.klava.segmentit.structures.HierarchyNode;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;

/**
 * Class to represent the mean value metric, which the basins hierarchy is constructed in consideration to the basins mean level.
 */
public class MeanValue extends AbstractMetric {
	private int sum;
	private int numPixels;

	@Override
	public void calculateMetric(HierarchyLeaf leaf) {
		// In the leaf singleton there is only one number for any water level.
		PrimitiveCatchmentBasin basin = leaf.getPrimitiveCatchmentBasin();
		sum = 0;
		int[] histogram = basin.getHistogram();
		sum = 0;
		// Level 0 is skipped because it adds nothing to the weighted sum.
		for (int i = 1; i < 256; i++) {
			sum += i * histogram[i];
		}
		numPixels = basin.getNumPixels();
	}

	@Override
	public void calculateMetric(HierarchyInternalNode parent) {
		sum = 0;
		numPixels = 0;
		for (HierarchyNode child : parent.getChildren()) {
			MeanValue meanValue = (MeanValue)child.getMetric();
			// Sums and counts are added rather than means averaged, so larger children weigh more.
			sum += meanValue.sum;
			numPixels += meanValue.numPixels;
		}
	}
	
	@Override
	public int getValue(int level) {
		// Truncating integer mean that ignores level; for example, sum 250 over 3 pixels gives 83.
		// numPixels must be nonzero.
		return sum / numPixels;
	}
}
