/*
 * Lists the in-bounds neighbors of a cell in a 2D array: the four edge-adjacent cells, plus the
 * four diagonals for 8-connectivity. x indexes rows and y indexes columns, and the array must have
 * at least one row.
 */
package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.structures.Pixel;

import java.util.ArrayList;
import java.util.List;

public enum Connectivity {
	CONNECTIVITY_4, CONNECTIVITY_8;

	public List<Pixel> getNeighbors(Pixel[][] matrix, Pixel source) {
		return getNeighbors(matrix, source.getX(), source.getY());
	}

	public <T> List<T> getNeighbors(T[][] matrix, int x, int y) {
		List<T> neighbors = new ArrayList<T>();

		// Neighbors are added counterclockwise, starting from y + 1. At corner (0,0),
		// 4-connectivity yields (0,1) and (1,0), and 8-connectivity also yields (1,1).
		int width = matrix[0].length;
		int height = matrix.length;

		// diagonal neighbors are included only for 8-connectivity
		if (y < width - 1)
			neighbors.add(matrix[x][y + 1]);
		if (this == CONNECTIVITY_8 && x > 0 && y < width - 1)
			neighbors.add(matrix[x - 1][y + 1]);
		if (x > 0)
			neighbors.add(matrix[x - 1][y]);
		if (this == CONNECTIVITY_8 && x > 0 && y > 0)
			neighbors.add(matrix[x - 1][y - 1]);
		if (y > 0)
			neighbors.add(matrix[x][y - 1]);
		if (this == CONNECTIVITY_8 && x < height - 1 && y > 0)
			neighbors.add(matrix[x + 1][y - 1]);
		if (x < height - 1)
			neighbors.add(matrix[x + 1][y]);
		if (this == CONNECTIVITY_8 && x < height - 1 && y < width - 1)
			neighbors.add(matrix[x + 1][y + 1]);

		return neighbors;
	}
}
