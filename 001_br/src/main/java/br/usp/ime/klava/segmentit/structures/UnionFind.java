package br.usp.ime.klava.segmentit.structures;

/**
 * This UnionFind is a Disjoint-set data structure.
 */
public class UnionFind {
	private int[] parent;
	private int[] rank;
	private int numElements;

	/**
	 * Creates a disjoint-set data structure of <code>numElements</code> integer keys. At first step there are <code>numElements</code> sets.
	 *
	 * @param numElements
	 */
	public UnionFind(int numElements) {
		if (numElements <= 0) {
			throw new IllegalArgumentException("UnionFind: the number of elements must be a positive integer");
		}

		// One extra slot lets keys 1..numElements index directly. Slot 0 is never used by the
		// graph callers.
		this.numElements = numElements + 1;
		parent = new int[this.numElements];
		rank = new int[this.numElements];

		for (int i = 0; i < this.numElements; i++) {
			parent[i] = i;
		}
	}
	
	/**
	 * Reset the structure to enable future use.
	 */
	public void reset() {
		for (int i = 0; i < numElements; i++) {
			parent[i] = i;
			rank[i] = 0;
		}
	}

	/**
	 * Returns which subset <tt>key</tt> belongs to.
	 * This implementation uses path compression.
	 * 
	 * @param key the identifier
	 * @return the set identifier of the subset that <code>key</code> belongs to.
	 */
	public int findSet(int key) {
		if (parent[key] != key) {
			// Path compression points every visited node at the root. Union by rank keeps trees
			// shallow, which bounds the recursion depth.
			parent[key] = findSet(parent[key]);
		}

		return parent[key];
	}

	/**
	 * Join the subset containing <code>key1</code> with the subset containing <code>key2</code>.
	 * 
	 * @param key1
	 * @param key2
	 * @return the set identifier of the joined subset.
	 */
	public int union(int key1, int key2) {
		int x = findSet(key1);
		int y = findSet(key2);
		// Union by rank: the lower-rank root goes under the other. Equal ranks raise the new
		// root's rank by one, e.g. 0 and 0 give rank 1. The graph callers pass roots already known
		// to differ.
		if (rank[x] > rank[y]) {
			parent[y] = x;
			return x;
		} else {
			parent[x] = y;

			if(rank[x] == rank[y])
				rank[y]++;
			return y;
		}
	}
}
