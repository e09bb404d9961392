/*
 * Holds one hierarchy setting of three kinds: a criterion alone, a criterion with a threshold, or
 * a criterion with per-basin labels. type tells which fields are meaningful; threshold stays 0 and
 * labels stays null when the constructor does not set them.
 */
package br.usp.ime.klava.segmentit.util;

import java.util.Arrays;

public class HierarchyState {
	public static enum Type {
		HIERARCHY_CRITERION, THRESHOLD, LABELS;
	}

	private final Type type;
	private HierarchyCriterion hierarchyCriterion;
	private int threshold;
	private int[] labels;

	public HierarchyState(HierarchyCriterion hierarchyCriterion) {
		type = Type.HIERARCHY_CRITERION;
		this.hierarchyCriterion = hierarchyCriterion;
	}

	public HierarchyState(int threshold, HierarchyCriterion hierarchyCriterion) {
		type = Type.THRESHOLD;
		this.threshold = threshold;
		this.hierarchyCriterion = hierarchyCriterion;
	}

	public HierarchyState(int[] labels, HierarchyCriterion hierarchyCriterion) {
		type = Type.LABELS;
		// The array is stored as given, so later changes by the caller show up here.
		this.labels = labels;
		this.hierarchyCriterion = hierarchyCriterion;
	}

	public Type getType() {
		return type;
	}

	public HierarchyCriterion getHierarchyCriterion() {
		return hierarchyCriterion;
	}

	public int getThreshold() {
		return threshold;
	}

	public int[] getLabels() {
		return labels;
	}

	@Override
	public String toString() {
		switch (type) {
		case HIERARCHY_CRITERION:
			return hierarchyCriterion.toString();
		case THRESHOLD:
			// A threshold of 5 prints as the criterion in parentheses followed by 5. The LABELS
			// form also prints threshold, which is always 0 for that type.
			return new StringBuilder().append("(").append(hierarchyCriterion.toString()).append(")")
					.append(Integer.toString(threshold)).toString();
		case LABELS:
			return new StringBuilder().append("(").append(hierarchyCriterion.toString()).append(", ")
					.append(Integer.toString(threshold)).append(")").append(Arrays.toString(labels)).toString();
		default:
			return "";
		}
	}
}
