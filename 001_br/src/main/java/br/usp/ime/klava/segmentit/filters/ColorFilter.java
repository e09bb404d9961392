package br.usp.ime.klava.segmentit.filters;

import java.awt.image.BufferedImage;

/**
 * Represents a color filter or transform: gets a color or gray {@link BufferedImage} and filters.
 *
 */
public abstract class ColorFilter implements Filter {
	
	/**
	 * The throws clause is dropped here, so color filters cannot throw ColorImageException.
	 */
	@Override
	public abstract BufferedImage filter(BufferedImage image);
}
