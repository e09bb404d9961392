package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.gui.SegmentationContainer;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;
import br.usp.ime.klava.segmentit.util.StructuringElement;

import java.awt.image.BufferedImage;

/**
 * Performs the morphological closing operation.
 *
 */
public class Closing extends GrayLevelFilter implements ParameterizedFilter {

	/**
	 * Returns the filter's name.
	 * @return the filter's name.
	 */
	public String getName() {
		// Every filter's name comes from Messages, and the same name is passed as the title when
		// choosing a structuring element.
		return Messages.getClosing();
	}

	/**
	 * Perfoms the filter operation with a structuring element 3x3.
	 * @param the image to be filtered
	 * @return the resulting image
	 */
	public BufferedImage filter(BufferedImage image) throws ColorImageException {
		int[][] colorMatrix = MatrixImagesUtils.getGrayLevelMatrix(image);
		// n = 1 gives a 3x3 square, because the side is 2*n+1.
		BufferedImage returnedImage = MatrixImagesUtils
				.getImage(closing(colorMatrix, 1));
		return returnedImage;
	}

	/**
	 * Opens a window with information about the structuring element to be used.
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
				// side 4 also becomes n = 2, so it too is applied as 5x5.
				BufferedImage filteredImage = MatrixImagesUtils
						.getImage(Closing.closing(grayMatrix,
								selected.getSide() / 2));
				SegmentationContainer.getInstance().setFilteredImage(
						filteredImage, this);
			} catch (ColorImageException e) {
				SegmentationContainer.getInstance().error(e);
			}
		}
	}

	/**
	 * Performs closing with a square structuring element.
	 * @param grayMatrix the gray matrix image.
	 * @param n used to calculate the structuring element size: {@code 2*n+1}
	 * @return the matrix result.
	 */
	public static int[][] closing(int[][] grayMatrix, int n) {
		// Dilation must come before erosion. Swapping them gives opening instead.
		int[][] dilation = Dilation.dilation(grayMatrix, n);
		int[][] result = Erosion.erosion(dilation, n);
		return result;
	}
}
