/*
 * A path cost that is compared first by its maximum and then by its distance. A dist equal to
 * Integer.MAX_VALUE marks the cost as unbounded.
 */
package br.usp.ime.klava.segmentit.util;

public class Cost {
	private byte max;
	private int dist;

	public Cost() {
		setInfinity();
	}
	
	public Cost(int max, int dist) {
		// max is kept in one byte, and getMax reads it back as 0 to 255, so 300 comes back as 44.
		this.max = (byte) max;
		this.dist = dist;
	}

	public int getMax() {
		return max & 0xFF;
	}

	public int getDist() {
		return dist;
	}

	public void setInfinity() {
		dist = Integer.MAX_VALUE;
	}

	public void setCost(int max, int dist) {
		this.max = (byte) max;
		this.dist = dist;
	}

	public boolean isInfinity() {
		if (dist == Integer.MAX_VALUE)
			return true;
		return false;
	}

	public boolean greaterThan(Cost other) {
		if (isInfinity() && !other.isInfinity())
			return true;
		if (!isInfinity() && other.isInfinity())
			return false;

		// When both costs are infinite, only max decides, because their dists are equal. For
		// example, (3,10) beats (2,50), and (3,10) beats (3,5).
		if (getMax() == other.getMax()) {
			if (dist > other.dist)
				return true;
		} else if (getMax() > other.getMax())
			return true;

		return false;
	}

	@Override
	public String toString() {
		if (isInfinity())
			return "inf,inf";
		return new StringBuilder().append(getMax()).append(",").append(dist)
				.toString();
	}
}
