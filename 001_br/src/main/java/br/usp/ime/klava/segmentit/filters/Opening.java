package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.klava.segmentit.util.StructuringElement;

import java.awt.image.BufferedImage;

/**
 * Performs the morphological openning operation.
 */
public class Opening extends GrayLevelFilter implements ParameterizedFilter {
	/**
	 * Returns the filter's name.
	 * 
	 * @return the filter's name.
	 */
	public String getName() {
		return Messages.getOpening();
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
				.getImage(opening(colorMatrix, 1));
		return returnedImage;
	}

	/**
	 * Opens a window with information about the structuring element to be used.
	 * 
	 * @param the image to be filtered
	 */
	public void chooseParameters(BufferedImage image) {
		// Nothing is filtered or shown when select returns null.
		StructuringElement selected = StructuringElement.select(
				SegmentationContainer.getInstance(), getName());

		if (selected != null) {
			try {
				int[][] grayMatrix = MatrixImagesUtils.getGrayLevelMatrix(image);
				// Integer division gives the radius: side 5 becomes n = 2, a 5x5 square. An even
				// side 4 also becomes n = 2.
				BufferedImage filteredImage = MatrixImagesUtils
						.getImage(Opening.opening(grayMatrix,
								selected.getSide() / 2));
				SegmentationContainer.getInstance().setFilteredImage(
						filteredImage, this);
			} catch (ColorImageException e) {
				SegmentationContainer.getInstance().error(e);
			}
		}
	}

	/**
	 * Performs opening with a square structuring element.
	 * 
	 * @param grayMatrix
	 *            the gray matrix image.
	 * @param n
	 *            used to calculate the structuring element size: {@code 2*n+1}
	 * @return the matrix result.
	 */
	public static int[][] opening(int[][] grayMatrix, int n) {
		// Erosion must come before dilation. Swapping them gives closing instead.
		int[][] erosion = Erosion.erosion(grayMatrix, n);
		int[][] result = Dilation.dilation(erosion, n);
		return result;
	}
}
