/*
 * Runs the marker-driven IFT watershed on an image split into two flat halves at column 10. It
 * runs once per pixel and once over a graph of primitive basins, and checks that the labels split
 * exactly at that border. A further test shows how the two labelling criteria treat two separate
 * markers of one colour.
 */
package br.usp.ime.klava.segmentit.watershed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import br.usp.ime.klava.segmentit.filters.MorphologicalGradient;
import br.usp.ime.klava.segmentit.structures.Pixel;
import br.usp.ime.klava.segmentit.structures.PrimitiveCatchmentBasinsGraph;
import br.usp.ime.klava.segmentit.util.Connectivity;
import br.usp.ime.klava.segmentit.util.LabelingCriterion;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class WatershedFromMarkersTest {

	/** 20x10 gray image: columns 0..9 at level 60, columns 10..19 at level 180. */
	static BufferedImage twoFlatRegions() {
		// TYPE_BYTE_GRAY makes the image acceptable to the gray-level gradient filter.
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 20; x++)
				image.getRaster().setSample(x, y, 0, x < 10 ? 60 : 180);
		return image;
	}

	/** One red marker in the left region, one blue marker in the right region. */
	static BufferedImage oneMarkerEach() {
		// ARGB leaves every pixel except the two set below at alpha 0.
		BufferedImage markers = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		markers.setRGB(2, 5, Color.RED.getRGB());
		markers.setRGB(17, 4, Color.BLUE.getRGB());
		return markers;
	}

	@Test
	public void twoMarkersSplitTwoFlatRegionsAlongTheirBorder() throws Exception {
		// The gradient is zero inside each half and nonzero only along columns 9 and 10, so the
		// two floods meet there.
		BufferedImage gradient = new MorphologicalGradient().filter(twoFlatRegions());
		Pixel[][] pixels = WatershedFromMarkers.byIFT(gradient, oneMarkerEach(),
				Connectivity.CONNECTIVITY_4, LabelingCriterion.COLOR_CONNECTED_COMPONENTS);

		// Pixels are indexed [y][x], so marker (2,5) is pixels[5][2].
		int left = pixels[5][2].getLabel();
		int right = pixels[4][17].getLabel();
		assertNotEquals(left, right);
		// Every pixel is checked, including columns 9 and 10, so the split must fall exactly
		// between them.
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 20; x++)
				assertEquals("pixel " + x + "," + y, x < 10 ? left : right, pixels[y][x].getLabel());
	}

	@Test
	public void regionsGranularityGivesTheSameSplit() throws Exception {
		BufferedImage gradient = new MorphologicalGradient().filter(twoFlatRegions());
		// This test uses 8-connectivity where the first one used 4, and it still expects the same
		// split.
		PrimitiveCatchmentBasinsGraph graph = new PrimitiveCatchmentBasinsGraph(gradient,
				Connectivity.CONNECTIVITY_8);
		// With a graph, the result holds one label per basin. Basin labels start at 1, so index
		// label - 1.
		int[] labels = WatershedFromMarkers.byIFT(graph, oneMarkerEach(),
				LabelingCriterion.COLOR_CONNECTED_COMPONENTS);

		Pixel[][] pixels = graph.getPixels();
		int left = labels[pixels[5][2].getLabel() - 1];
		int right = labels[pixels[4][17].getLabel() - 1];
		assertNotEquals(left, right);
		for (int y = 0; y < 10; y++) {
			// Only columns 0 and 19 are checked, so this test does not fix where the border falls.
			assertEquals(left, labels[pixels[y][0].getLabel() - 1]);
			assertEquals(right, labels[pixels[y][19].getLabel() - 1]);
		}
	}

	/** Two markers of one colour: separate regions by connected components, one label by colour. */
	@Test
	public void labelingCriteria() throws Exception {
		BufferedImage markers = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		markers.setRGB(2, 5, Color.RED.getRGB());
		markers.setRGB(17, 4, Color.RED.getRGB());
		BufferedImage gradient = new MorphologicalGradient().filter(twoFlatRegions());
		Pixel[][] byComponents = WatershedFromMarkers.byIFT(gradient, markers,
				Connectivity.CONNECTIVITY_8, LabelingCriterion.COLOR_CONNECTED_COMPONENTS);
		// Two red markers that do not touch form two components, so they get different labels.
		// With COLORS below, they share one label across both halves.
		assertNotEquals(byComponents[0][0].getLabel(), byComponents[0][19].getLabel());
		Pixel[][] byColours = WatershedFromMarkers.byIFT(gradient, markers,
				Connectivity.CONNECTIVITY_8, LabelingCriterion.COLORS);
		assertEquals(byColours[0][0].getLabel(), byColours[0][19].getLabel());
	}
}
