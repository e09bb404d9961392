package br.usp.ime.klava.segmentit.metrics;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;

/**
 * Base class for the metrics used in TCL. Every class derived from <code>AbstractMetric</code>
 * must implement features calculations that will be used in the hierarchy construction.
 */
public abstract class AbstractMetric {
	/**
	 * Calculates a metric for a leaf node, using primitive catchment basins features.
	 *
	 * @param leaf	The <code>HierarchyLeaf</code> that will receive the calculated metric.
	 */
	public abstract void calculateMetric(HierarchyLeaf leaf);

	/**
	 * Calculates a metric for an internal node, using hierarchy information.
	 *
	 * @param parent	The <code>HierarchyInternalNode</code> that will receive the calculated metric.
	 */
	public abstract void calculateMetric(HierarchyInternalNode parent);
	
	/**
	 * Obtains the metric value for the desired water level.
	 *
	 * @param level		The desired water level.
	 * @return			The metric value related to the desired level.
	 */
	public abstract int getValue(int level);
}
