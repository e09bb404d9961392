/*
 * A fixed set of criteria for building a segmentation hierarchy. Each criterion pairs a display
 * name, a flooding flag and a metric class, and is kept in a static registry keyed by name. Every
 * constructor call registers its instance, so valueOf, isValid and values also see subclass
 * instances. getMetricObject makes a fresh metric on each call.
 */
package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.metrics.AbstractMetric;
import br.usp.ime.klava.segmentit.metrics.Area;
import br.usp.ime.klava.segmentit.metrics.Depth;
import br.usp.ime.klava.segmentit.metrics.MeanValue;
import br.usp.ime.klava.segmentit.metrics.MergingLevel;
import br.usp.ime.klava.segmentit.metrics.Volume;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HierarchyCriterion {
	public static final HierarchyCriterion MERGING_LEVEL = new HierarchyCriterion(Messages.getMergingLevel(), true,
			MergingLevel.class);
	public static final HierarchyCriterion DEPTH = new HierarchyCriterion(Messages.getDepth(), true, Depth.class);
	public static final HierarchyCriterion AREA = new HierarchyCriterion(Messages.getArea(), true, Area.class);
	public static final HierarchyCriterion VOLUME = new HierarchyCriterion(Messages.getVolume(), true, Volume.class);
	public static final HierarchyCriterion MEAN_VALUE = new HierarchyCriterion(Messages.getMean(), false,
			MeanValue.class);

	/**
	 * This field has no initializer. Static initializers run in textual order, so an initializer
	 * here would run after the constants above are built and replace the map that holds them; the
	 * first constructor call creates the map instead.
	 */
	private static Map<String, HierarchyCriterion> criterion;

	private final String name;
	private final boolean flooding;
	private final Class<? extends AbstractMetric> metricClass;

	protected HierarchyCriterion(String name, boolean flooding, Class<? extends AbstractMetric> metricClass) {
		this.name = name;
		this.flooding = flooding;
		this.metricClass = metricClass;
		if (criterion == null)
			criterion = new HashMap<String, HierarchyCriterion>();
		// Names come from Messages, so two criteria with the same display text make this throw
		// during class initialization.
		if (criterion.containsKey(name))
			throw new RuntimeException(new StringBuilder().append("There is already a ")
					.append(HierarchyCriterion.class.getSimpleName()).append(" named ").append(name).toString());
		criterion.put(name, this);
	}

	public String getName() {
		return name;
	}

	public boolean isFloodingCriterion() {
		return flooding;
	}
	
	public static boolean isValid(String criterionName) {
		return criterion.containsKey(criterionName);
	}

	public static HierarchyCriterion valueOf(String criterionName) {
		return criterion.get(criterionName);
	}

	/**
	 * The returned values follow HashMap order, not declaration order.
	 */
	public static Collection<HierarchyCriterion> values() {
		return criterion.values();
	}
	
	public AbstractMetric getMetricObject() {
		try {
			// Requires an accessible no-argument constructor. On failure the error is passed to
			// the container and null is returned.
			return metricClass.newInstance();
		} catch (InstantiationException e) {
			SegmentationContainer.getInstance().error(e);
		} catch (IllegalAccessException e) {
			SegmentationContainer.getInstance().error(e);
		}
		return null;
	}
}
