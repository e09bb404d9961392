package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.klava.segmentit.util.StructuringElement;

import java.awt.image.BufferedImage;

/**
 * Performs the morphological dilation operation.
 * 
 */
public class Dilation extends GrayLevelFilter implements ParameterizedFilter {
	/**
	 * Returns the filter's name.
	 * 
	 * @return the filter's name.
	 */
	public String getName() {
		return Messages.getDilation();
	}

	/**
	 * Perfoms the filter operation with a structuring element 3x3.
	 * 
	 * @param the image to be filtered
	 * @return the resulting image
	 */
	public BufferedImage filter(BufferedImage image) throws ColorImageException {
		int[][] colorMatrix = MatrixImagesUtils.getGrayLevelMatrix(image);
		BufferedImage returnedImage = MatrixImagesUtils
				.getImage(dilation(colorMatrix, 1));
		return returnedImage;
	}

	/**
	 * Opens a window with information about the structuring element to be used.
	 * 
	 * @param the image to be filtered
	 */
	public void chooseParameters(BufferedImage image) {
		StructuringElement selected = StructuringElement.select(
				SegmentationContainer.getInstance(), getName());

		if (selected != null) {
			try {
				int[][] grayMatrix = MatrixImagesUtils.getGrayLevelMatrix(image);
				BufferedImage filteredImage = MatrixImagesUtils
						.getImage(Dilation.dilation(grayMatrix, selected
								.getSide() / 2));
				SegmentationContainer.getInstance().setFilteredImage(
						filteredImage, this);
			} catch (ColorImageException e) {
				SegmentationContainer.getInstance().error(e);
			}
		}
	}

	/**
	 * Performs dilation with a square structuring element.
	 * 
	 * @param grayMatrix
	 *            the gray matrix image.
	 * @param n
	 *            used to calculate the structuring element size: {@code 2*n+1}
	 * @return the matrix result.
	 */
	public static int[][] dilation(int[][] grayMatrix, int n) {
		int y, x, max, level, yI;
		int lenY = grayMatrix.length;
		// Requires at least one row, and rows as long as the first; an empty matrix fails here.
		int lenX = grayMatrix[0].length;

		int[][] dilation = new int[lenY][lenX];
		/* Parcial steps */
		int[][] dilationParcial = new int[lenY][lenX];

		// First pass takes the horizontal maximum of each row over x-n..x+n. The second pass takes
		// the vertical maximum of these. Together they give the max over the full (2n+1)x(2n+1)
		// square for 2*(2n+1) reads per pixel instead of (2n+1)^2.
		for (y = 0; y < lenY; y++) {
			for (x = 0; x < lenX; x++) {
				max = Integer.MIN_VALUE;
				for (yI = -n; yI <= n; yI++) {
					// Windows are clipped at the borders, not padded. For n = 1, row [3, 7, 2]
					// becomes [7, 7, 7], and the edge pixels only see two values.
					if (((x + yI) >= 0) && ((x + yI) < lenX)) {
						level = grayMatrix[y][x + yI];
						if (level > max)
							max = level;
					}
				}
				// With n >= 0 the window holds the pixel itself, so this minimum is never left.
				dilationParcial[y][x] = max;
			}
		}

		// Reads only the partial matrix, never grayMatrix, so the input is left unchanged.
		for (y = 0; y < lenY; y++) {
			for (x = 0; x < lenX; x++) {
				max = Integer.MIN_VALUE;
				for (yI = -n; yI <= n; yI++) {
					if (((y + yI) >= 0) && ((y + yI) < lenY)) {
						level = dilationParcial[y + yI][x];
						if (level > max)
							max = level;
					}
				}
				dilation[y][x] = max;
			}
		}

		return dilation;
	}

}
