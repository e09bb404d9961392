package br.usp.ime.klava.segmentit.util;

import br.usp.ime.klava.segmentit.exceptions.ColorImageException;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Point operations on images used by the views and the markers editors.
 */
public class ImageUtils {

	/**
	 * Normalized power transform of a gray image: level l becomes l^alpha * 255^(1 - alpha), so 0
	 * and 255 keep their values and alpha 1 leaves the image unchanged.
	 */
	public static BufferedImage getNormalizedPotency(BufferedImage image, double alpha)
			throws ColorImageException {
		int[][] levels = MatrixImagesUtils.getGrayLevelMatrix(image);
		for (int[] line : levels) {
			for (int x = 0; x < line.length; x++) {
				line[x] = (int) Math.round(Math.pow(line[x], alpha) * Math.pow(255, 1 - alpha));
			}
		}
		return MatrixImagesUtils.getImage(levels);
	}

	/**
	 * Gray levels up to the threshold are painted with colorBelow, the others with colorAbove. A
	 * null color leaves the pixel transparent.
	 */
	public static BufferedImage threshold(BufferedImage image, int threshold, Color colorBelow,
			Color colorAbove) throws ColorImageException {
		int[][] levels = MatrixImagesUtils.getGrayLevelMatrix(image);
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				Color color = levels[y][x] <= threshold ? colorBelow : colorAbove;
				if (color != null) {
					result.setRGB(x, y, color.getRGB());
				}
			}
		}
		return result;
	}

	/**
	 * Paints with the given color the transparent pixels that touch (8-neighbourhood) a non
	 * transparent pixel of the image: the outer boundary of the painted area. Everything else is
	 * transparent.
	 */
	public static BufferedImage getOuterBoundaryImage(BufferedImage image, Color color) {
		int width = image.getWidth();
		int height = image.getHeight();
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (isPainted(image, x, y)) {
					continue;
				}
				boolean boundary = false;
				for (int j = Math.max(0, y - 1); j <= Math.min(height - 1, y + 1) && !boundary; j++) {
					for (int i = Math.max(0, x - 1); i <= Math.min(width - 1, x + 1) && !boundary; i++) {
						boundary = isPainted(image, i, j);
					}
				}
				if (boundary) {
					result.setRGB(x, y, color.getRGB());
				}
			}
		}
		return result;
	}

	private static boolean isPainted(BufferedImage image, int x, int y) {
		return (image.getRGB(x, y) >>> 24) != 0;
	}

	/**
	 * Returns the color of the pixel, or null where the pixel is fully transparent.
	 */
	public static Color getColor(int x, int y, BufferedImage image) {
		int argb = image.getRGB(x, y);
		if ((argb >>> 24) == 0) {
			return null;
		}
		return new Color(argb, true);
	}
}
