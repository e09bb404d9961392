package br.usp.ime.klava.segmentit.structures;

import static org.junit.Assert.assertEquals;

import br.usp.ime.klava.segmentit.filters.MorphologicalGradient;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.HierarchyCriterion;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;
import br.usp.ime.klava.segmentit.watershed.WatershedFromMarkers;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class HierarchyManagerTest {

	/** 30x20 gray image: background 200, an 8x8 square at 60 and an 8x8 square at 120. */
	private static BufferedImage threeRegions() {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 30; x++)
				image.getRaster().setSample(x, y, 0, y < 6 || y >= 14 ? 200
						: x >= 4 && x < 12 ? 60 : x >= 18 && x < 26 ? 120 : 200);
		return image;
	}

	private static PrimitiveCatchmentBasinsGraph graph(BufferedImage image) throws Exception {
		return new PrimitiveCatchmentBasinsGraph(new MorphologicalGradient().filter(image),
				Connectivity.CONNECTIVITY_4);
	}

	private static int regions(HierarchyManager manager) {
		return (int) Arrays.stream(manager.getActiveLabels()).distinct().count();
	}

	/** Refine and merge (popup and wheel), threshold, undo and redo, for every criterion. */
	@Test
	public void refineMergeUndoRedoForEveryCriterion() throws Exception {
		BufferedImage image = threeRegions();
		PrimitiveCatchmentBasinsGraph graph = graph(image);
		assertEquals(3, graph.getNumVertices());
		int[][] points = { { 1, 1 }, { 8, 10 }, { 22, 10 } };
		for (HierarchyCriterion criterion : HierarchyCriterion.values()) {
			String name = criterion.getName();
			HierarchyManager manager = new HierarchyManager(graph, criterion, image);
			assertEquals(name, 1, regions(manager));
			manager.refine(1, 1);
			assertEquals(name, 2, regions(manager));
			int[] refined = null;
			for (int[] p : points)
				if (refined == null && manager.isRefineEnabled(p[0], p[1])) {
					manager.refine(p[0], p[1]);
					refined = p;
				}
			assertEquals(name, 3, regions(manager));
			manager.merge(refined[0], refined[1]);
			assertEquals(name, 2, regions(manager));
			manager.undo();
			assertEquals(name, 3, regions(manager));
			manager.undo();
			manager.undo();
			assertEquals(name, 1, regions(manager));
			manager.redo();
			assertEquals(name, 2, regions(manager));

			int[] weights = manager.getTCLWeights();
			manager.setThreshold(weights[0], true);
			assertEquals(name, 3, regions(manager));
			manager.setThreshold(weights[weights.length - 1], true);
			assertEquals(name, 1, regions(manager));
			manager.undo();
			assertEquals(name, 2, regions(manager));
		}
	}

	/**
	 * Hierarchy tool clicked in a region of a segmentation: only the selected region is refined,
	 * and it is never merged with the other regions of that segmentation.
	 */
	@Test
	public void hierarchyOfASelectedRegion() throws Exception {
		BufferedImage image = threeRegions();
		PrimitiveCatchmentBasinsGraph graph = graph(image);
		int dark = graph.getPixels()[10][8].getLabel();
		int[] labels = new int[3];
		for (int i = 0; i < 3; i++)
			labels[i] = i + 1 == dark ? 1 : 2; // the dark square, and the rest
		HierarchyManager manager = new HierarchyManager(graph, HierarchyCriterion.VOLUME, labels,
				new java.awt.Point(1, 1), image);
		assertEquals(2, regions(manager));
		assertEquals(false, manager.belongsToEnabledRegion(8, 10));
		assertEquals(false, manager.isMergeEnabled(1, 1));
		manager.refine(1, 1);
		assertEquals(3, regions(manager));
		manager.merge(22, 10);
		assertEquals(2, regions(manager));
		assertEquals(null, manager.merge(1, 1));
		assertEquals(2, regions(manager));
	}

	/** OK in the hierarchy dialog: the markers it gives segment back to the chosen partition. */
	@Test
	public void markersFromPartitionGiveThePartitionBack() throws Exception {
		BufferedImage image = threeRegions();
		PrimitiveCatchmentBasinsGraph graph = graph(image);
		HierarchyManager manager = new HierarchyManager(graph, HierarchyCriterion.MERGING_LEVEL, image);
		manager.setThreshold(manager.getTCLWeights()[1], true);
		int[] partition = manager.getActiveLabels();
		assertEquals(2, Arrays.stream(partition).distinct().count());

		int[] labels = WatershedFromMarkers.byIFT(graph, manager.getMarkersImage(),
				LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
		for (int i = 0; i < labels.length; i++)
			for (int j = 0; j < labels.length; j++)
				assertEquals(partition[i] == partition[j], labels[i] == labels[j]);
	}

	/** The mean criterion reads the gray levels of the original image over the same basins. */
	@Test
	public void graphOverTheOriginalImageKeepsTheBasins() throws Exception {
		BufferedImage image = threeRegions();
		PrimitiveCatchmentBasinsGraph filtered = graph(image);
		PrimitiveCatchmentBasinsGraph original = new PrimitiveCatchmentBasinsGraph(filtered, image);
		assertEquals(filtered.getNumVertices(), original.getNumVertices());
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 30; x++) {
				assertEquals(filtered.getPixels()[y][x].getLabel(), original.getPixels()[y][x].getLabel());
				assertEquals(image.getRaster().getSample(x, y, 0), original.getPixels()[y][x].getGrayLevel());
			}
		// the inner square's basin has its minimum at the square's own level
		assertEquals(120, original.getBasin(original.getPixels()[10][22].getLabel()).getMinimumLevel());
	}
}
