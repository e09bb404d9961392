package br.usp.ime.klava.segmentit.filters;

import java.awt.image.BufferedImage;

/**
 * The parametrized filters interface, implement this to the filters that has
 * parameters to be choosen before proceeding the transform.
 * 
 */
public interface ParameterizedFilter {

	/**
	 * Let the filter's parameters to be chooses, does not filter.
	 * 
	 * @param image
	 *            the image to test the parameters.
	 */
	public void chooseParameters(BufferedImage image);

}
