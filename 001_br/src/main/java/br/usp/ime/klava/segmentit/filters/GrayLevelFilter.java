package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;

import java.awt.image.BufferedImage;

/**
 * Represents a gray level filter, gets a gray {@link BufferedImage} and filter.
 * 
 */
public abstract class GrayLevelFilter implements Filter {
	
	/**
	 * The throws clause is kept, so gray level filters may reject a color image.
	 */
	@Override
	public abstract BufferedImage filter(BufferedImage image)
	throws ColorImageException;
}
