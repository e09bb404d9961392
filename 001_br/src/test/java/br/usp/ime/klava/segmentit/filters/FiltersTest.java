/*
 * Checks the gray-level morphology filters on one bright pixel, the colour filters on a red and
 * blue image, the rejection of colour input by a gray filter, and the ImageUtils point operations.
 * The gray filter results are counted with count200, which only counts correctly when every output
 * level is 0 or 200.
 */
package br.usp.ime.klava.segmentit.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.util.ImageUtils;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FiltersTest {

	/** 7x7 black gray image with one pixel at 200 in the middle. */
	private static BufferedImage dot() {
		// A new int matrix is all zeros, so only the centre pixel is bright.
		int[][] levels = new int[7][7];
		levels[3][3] = 200;
		return MatrixImagesUtils.getImage(levels);
	}

	/** Sum of gray levels divided by 200: the number of pixels at 200 in these images. */
	private static int count200(BufferedImage image) throws ColorImageException {
		int sum = 0;
		for (int[] line : MatrixImagesUtils.getGrayLevelMatrix(image))
			for (int level : line)
				sum += level;
		// Integer division gives the number of bright pixels only while every level is 0 or 200.
		// For example, nine pixels at 200 sum to 1800, and 1800 / 200 = 9.
		return sum / 200;
	}

	/** Every gray filter of the Filters menu, 3x3 structuring element. */
	@Test
	public void grayLevelFiltersOnABrightDot() throws Exception {
		// The order must follow getGrayLevelFilters. With a 3x3 element, dilation spreads the dot
		// over 9 pixels and erosion removes it, so the gradient (dilation minus erosion) also has
		// 9. Opening removes the dot and closing keeps it.
		int[] expected = { 9, 9, 0, 0, 1, 1 }; // gradient, dilation, erosion, opening, closing, none
		int i = 0;
		for (Class<? extends GrayLevelFilter> filter : Filters.getGrayLevelFilters()) {
			// newInstance needs a public no-argument constructor on every listed filter.
			BufferedImage result = filter.newInstance().filter(dot());
			assertEquals(filter.getSimpleName(), expected[i++], count200(result));
		}
		// Fewer filters than expected fails here. More filters than expected fails earlier, when
		// expected[i++] runs past the end of the array.
		assertEquals(6, i);
		// the "..." prompts filter with the chosen element: 5x5 is n = 2
		assertEquals(25 * 200, sum(Dilation.dilation(MatrixImagesUtils.getGrayLevelMatrix(dot()), 2)));
	}

	private static int sum(int[][] matrix) {
		int sum = 0;
		for (int[] line : matrix)
			for (int v : line)
				sum += v;
		return sum;
	}

	/** Left half red, right half blue. */
	private static BufferedImage twoColours() {
		// TYPE_INT_RGB makes this a colour image; columns 0..3 are red and 4..7 are blue.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++)
				image.setRGB(x, y, (x < 4 ? Color.RED : Color.BLUE).getRGB());
		return image;
	}

	@Test
	public void colourFilters() throws Exception {
		BufferedImage gray = new ColorToGray().filter(twoColours());
		int[][] levels = MatrixImagesUtils.getGrayLevelMatrix(gray);
		assertEquals(76, levels[2][0]); // 0.299 * 255
		assertEquals(29, levels[2][7]); // 0.114 * 255

		int[][] gradient = MatrixImagesUtils.getGrayLevelMatrix(
				new ColorToGrayAndMorphologicalGradient().filter(twoColours()));
		assertEquals(0, gradient[2][0]);
		// A 3x3 element reaches across the border, so columns 3 and 4 both get max minus min, 76 -
		// 29 = 47. Column 0 sees only red and stays at 0.
		assertEquals(76 - 29, gradient[2][3]);
		assertEquals(76 - 29, gradient[2][4]);

		int[][] weighted = MatrixImagesUtils.getGrayLevelMatrix(new WeightedGradient().filter(twoColours()));
		assertEquals(0, weighted[2][0]);
		assertEquals(0, weighted[2][7]);
		// Only the sign is checked at the border, but the flat columns must be exactly zero.
		assertTrue(weighted[2][3] > 0 && weighted[2][4] > 0);
	}

	@Test(expected = ColorImageException.class)
	public void grayLevelFilterRejectsAColourImage() throws Exception {
		// A colour image given to a gray-level filter must raise ColorImageException instead of
		// returning a result.
		new MorphologicalGradient().filter(twoColours());
	}

	@Test
	public void imageUtils() throws Exception {
		int[][] levels = { { 0, 64, 255 } };
		int[][] potency = MatrixImagesUtils.getGrayLevelMatrix(
				ImageUtils.getNormalizedPotency(MatrixImagesUtils.getImage(levels), 0.5));
		assertEquals(0, potency[0][0]);
		// sqrt(64) * sqrt(255) = 8 * 15.97 = 127.75, which rounds to 128. Levels 0 and 255 map to
		// themselves.
		assertEquals(128, potency[0][1]);
		assertEquals(255, potency[0][2]);

		// The comparison is inclusive, so levels 0 and 64 become black. 255 gets the null colour
		// and stays transparent.
		BufferedImage markers = ImageUtils.threshold(MatrixImagesUtils.getImage(levels), 64, Color.BLACK, null);
		assertEquals(Color.BLACK, ImageUtils.getColor(1, 0, markers));
		assertNull(ImageUtils.getColor(2, 0, markers));

		// a painted ring: its outer boundary is two closed lines, one outside and one inside it
		BufferedImage stroke = new BufferedImage(9, 9, BufferedImage.TYPE_INT_ARGB);
		for (int y = 2; y <= 6; y++)
			for (int x = 2; x <= 6; x++)
				if (x == 2 || x == 6 || y == 2 || y == 6)
					stroke.setRGB(x, y, Color.RED.getRGB());
		// The ring covers the border of the square 2..6. Its outer boundary is the ring at
		// distance 1 outside it and the ring 3..5 inside it. The centre (4,4) touches no painted
		// pixel, and (0,0) is two steps from the ring.
		BufferedImage boundary = ImageUtils.getOuterBoundaryImage(stroke, Color.GREEN);
		assertEquals(Color.GREEN, ImageUtils.getColor(1, 1, boundary));
		assertEquals(Color.GREEN, ImageUtils.getColor(3, 3, boundary));
		assertNull(ImageUtils.getColor(4, 4, boundary));
		assertNull(ImageUtils.getColor(2, 2, boundary));
		assertNull(ImageUtils.getColor(0, 0, boundary));
	}
}
