/*
 * A single pass unpacks each pixel's RGB, weights the three channels into one rounded level stored
 * as [y][x], and passes the matrix to MatrixImagesUtils to build the gray result.
 */
package br.usp.ime.klava.segmentit.filters;

import br.usp.ime.klava.segmentit.util.MatrixImagesUtils;
import br.usp.ime.klava.segmentit.util.Messages;

import java.awt.image.BufferedImage;

/**
 * Converts a color image to gray levels by its luminance (0.299 R + 0.587 G + 0.114 B).
 */
public class ColorToGray extends ColorFilter {

	public String getName() {
		return Messages.getColorToGray();
	}

	@Override
	public BufferedImage filter(BufferedImage image) {
		int[][] grayLevels = new int[image.getHeight()][image.getWidth()];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = rgb & 0xFF;
				// Pure red (255, 0, 0) gives round(76.245) = 76, and pure blue gives round(29.07)
				// = 29.
				grayLevels[y][x] = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
			}
		}
		return MatrixImagesUtils.getImage(grayLevels);
	}
}
