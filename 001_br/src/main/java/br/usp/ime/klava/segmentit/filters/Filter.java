package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;

import java.awt.image.BufferedImage;

/**
 * Represents a filter, gets an image and filter.
 * 
 *
 */
public interface Filter {
	/**
	 * Returns the filter name.
	 * 
	 * @return the filter name.
	 */
	public String getName();

	/**
	 * The filter operation.
	 * 
	 * @param image the image to be filtered.
	 * @return the filtered image.
	 */
	public BufferedImage filter(BufferedImage image)
			throws ColorImageException;
}
