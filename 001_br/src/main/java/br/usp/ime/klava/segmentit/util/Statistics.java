package br.usp.ime.klava.segmentit.util;

import java.util.HashMap;

/**
 * Stores statistics on samples independently of their values or orders.
 * 
 * @param <T>
 *            the type of the samples.
 */
public class Statistics<T> {

	/**
	 * Maps each distinct sample, compared by equals and hashCode, to the number of times it was
	 * added.
	 */
	private HashMap<T, Integer> frequencies;
	private int samples;

	/**
	 * Creates a new empty set of statistics.
	 */
	public Statistics() {
		frequencies = new HashMap<T, Integer>();
		samples = 0;
	}

	/**
	 * Stores a new sample.
	 * 
	 * @param sample
	 *            the sample to be counted.
	 */
	public void addSample(T sample) {
		samples++;

		if (frequencies.containsKey(sample)) {
			// HashMap accepts a null key, so a null sample is counted like any other.
			frequencies.put(sample, frequencies.get(sample) + 1);
		} else {
			frequencies.put(sample, 1);
		}
	}

	/**
	 * Computes the most frequent sample in the set. If more than one sample has
	 * the same value of the mode then only one of them is returned.
	 * 
	 * @return the sample that has appeared most times. It returns null if no
	 *         samples were yet added.
	 */
	public T mode() {
		int freqMax = 0;
		T mode = null;

		// Ties go to whichever sample HashMap iterates first, and that order is unspecified.
		for (T sample : frequencies.keySet()) {
			if (frequencies.get(sample) > freqMax) {
				freqMax = frequencies.get(sample);
				mode = sample;
			}
		}

		return mode;
	}
}
