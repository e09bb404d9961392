package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;
import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.image.BufferedImage;

/**
 * Only returns the same image, without transform.
 * 
 */
public class None extends GrayLevelFilter {

	/**
	 * Returns the filter's name.
	 * 
	 * @return the filter's name.
	 */
	public String getName() {
		return Messages.getNone();
	}

	/**
	 * Do the filter.
	 * 
	 * @param the image to be filtered
	 * @return the resulting image
	 */
	public BufferedImage filter(BufferedImage image) throws ColorImageException {

		// The matrix is discarded. The call is kept only for the ColorImageException it may throw,
		// so None rejects the same images as the other gray level filters.
		MatrixImagesUtils.getGrayLevelMatrix(image);
		return image;
	}

}
