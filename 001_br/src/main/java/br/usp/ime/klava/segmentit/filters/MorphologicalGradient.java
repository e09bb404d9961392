package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.image.BufferedImage;

/**
 * Performs the morphological gradient value operation.
 * 
 * 
 */
public class MorphologicalGradient extends GrayLevelFilter {
	
	/**
	 * Returns the filter's name.
	 * @return the filter's name.
	 */
	public String getName() {
		return Messages.getMorphologicalGradient();
	}

	/**
	 * Perfoms the filter operation with a structuring element 3x3.
	 * @param the image to be filtered
	 * @return the resulting image
	 */
	public BufferedImage filter(BufferedImage image) throws ColorImageException {
		
		int y, x;
		// Loop bounds come from the image, assuming the matrix is indexed [height][width].
		int yLen = image.getHeight();
		int xLen = image.getWidth();
		
		int[][] grayMatrix = MatrixImagesUtils.getGrayLevelMatrix(image);
		
		// Both are computed before grayMatrix is overwritten below. Each returns a new array, so
		// reusing the input matrix is safe.
		int[][] dilation = Dilation.dilation(grayMatrix, 1);
		int[][] erosion = Erosion.erosion(grayMatrix, 1);
		
		
		for (y =0; y < yLen; y++) {
			for (x = 0; x < xLen; x++) {
				// Never negative: both 3x3 windows contain the pixel itself. For a window with max
				// 200 and min 50, the result is 150.
				grayMatrix[y][x] = dilation[y][x] - erosion[y][x]; 
			}
		}
		
		BufferedImage returnedImage = MatrixImagesUtils.getImage(grayMatrix);
		return returnedImage;
	}	
	
}
