package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.klava.segmentit.util.StructuringElement;

import java.awt.image.BufferedImage;

/**
 * Performs the morphological erosion operation.
 * 
 * 
 */
public class Erosion extends GrayLevelFilter implements ParameterizedFilter {

	/**
	 * Returns the filter's name.
	 * 
	 * @return the filter's name.
	 */
	public String getName() {
		return Messages.getErosion();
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
				.getImage(erosion(colorMatrix, 1));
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
						.getImage(Erosion.erosion(grayMatrix, selected.getSide() / 2));
				SegmentationContainer.getInstance().setFilteredImage(
						filteredImage, this);
			} catch (ColorImageException e) {
				SegmentationContainer.getInstance().error(e);
			}
		}
	}

	/**
	 * Performs erosion with a square structuring element.
	 * 
	 * @param grayMatrix
	 *            the gray matrix image.
	 * @param n
	 *            used to calculate the structuring element size: {@code 2*n+1}
	 * @return the matrix result.
	 */
	public static int[][] erosion(int[][] grayMatrix, int n) {
		int y, x, min, level, yI;
		int lenY = grayMatrix.length;
		// Requires at least one row, and rows as long as the first; an empty matrix fails here.
		int lenX = grayMatrix[0].length;

		int[][] erosion = new int[lenY][lenX];
		/* Parcial steps */
		int[][] erosionParcial = new int[lenY][lenX];

		// Mirror of dilation with minimum in place of maximum: a row pass, then a column pass over
		// its result. This gives the min over the (2n+1)x(2n+1) square.
		for (y = 0; y < lenY; y++) {
			for (x = 0; x < lenX; x++) {
				min = Integer.MAX_VALUE;
				for (yI = -n; yI <= n; yI++) {
					// Windows are clipped at the borders, not padded. For n = 1, row [3, 7, 2]
					// becomes [3, 2, 2].
					if (((x + yI) >= 0) && ((x + yI) < lenX)) {
						level = grayMatrix[y][x + yI];
						if (level < min)
							min = level;
					}
				}
				erosionParcial[y][x] = min;
			}
		}

		// Reads only the partial matrix, never grayMatrix, so the input is left unchanged.
		for (y = 0; y < lenY; y++) {
			for (x = 0; x < lenX; x++) {
				min = Integer.MAX_VALUE;
				for (yI = -n; yI <= n; yI++) {
					if (((y + yI) >= 0) && ((y + yI) < lenY)) {
						level = erosionParcial[y + yI][x];
						if (level < min)
							min = level;
					}
				}
				erosion[y][x] = min;
			}
		}

		return erosion;
	}
	
}
