package br.usp.ime.klava.segmentit.util;

/**
 * How marked pixels get labels: one label per connected component of one colour, or one label
 * per colour.
 */
public enum LabelingCriterion {
	COLOR_CONNECTED_COMPONENTS, COLORS;
}
