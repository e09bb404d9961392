package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasin;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.structures.TreeOfCriticalLakes;

import java.awt.image.BufferedImage;

/**
 * Turns the partition selected in a tree of critical lakes into a markers image.
 */
public class MarkersFromPartition {

	/**
	 * Every primitive basin is painted with the color of its active region, so segmenting with
	 * these markers gives back the selected partition.
	 */
	public static BufferedImage getMarkersImage(PrimitiveCatchmentBasinsGraph graph, TreeOfCriticalLakes tcl) {
		BufferedImage markers = new BufferedImage(graph.getWidth(), graph.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		int[] activeLabels = tcl.getActiveLabels();
		for (PrimitiveCatchmentBasin basin : graph.getVertices()) {
			basin.paint(markers, tcl.getNode(activeLabels[basin.getLabel() - 1]).getColor());
		}
		return markers;
	}
}
